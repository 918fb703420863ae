/*
 * Abstract list adapter that mixes ad rows in among content rows. Ads come from a map keyed by row
 * position, and that map is used only when the system configuration selects internal ads. getView
 * sends ad rows to doGetAdView and all other rows to the subclass's doGetView, passing the row
 * converted to an item index. Each ad row gets one cached AdLayout, and its ad is fetched by a
 * background operation keyed by screen and position. When the fetch finishes,
 * handleRequestFinished stores the result in AdsManager and refreshes the matching layout.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrodor.mazika.android.controller.backend.AdsOperations.GetAdForSpecificWindowConstrained;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;
import com.dalrodor.mazika.android.model.robbocon.CollectionInfo;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.component.AdLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.controller.backend.RequestObserver;

public abstract class AdListAdapter extends BaseAdapter implements RequestObserver {

    /**
     * Ad views already built, at most one per row position; lookups by position and by request key
     * scan this list linearly.
     */
    List<AdLayout> listAdLayouts;
    ArrayList<AdTime> adTimes;
    private Activity context;
    private List<? extends CollectionInfo> items;
    /**
     * Keys are row positions in the combined list, not item indexes.
     */
    private HashMap<Integer, MazAdsExtendedWindowDTO> adsMap;

    public AdListAdapter(List<? extends CollectionInfo> items, HashMap<Integer, MazAdsExtendedWindowDTO> adsMap, Activity context) {

        this.items = items;

        // Without a configuration set to internal ads, an empty map is used, so no row is an ad
        // and getCount comes out as items.size().
        if (UiEngine.getSystemConfiguration() != null && UiEngine.getSystemConfiguration().getAdsType() != null && UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.INTERNAL_ADS)) {
            this.adsMap = adsMap;
        } else {
            this.adsMap = new HashMap<>();
        }
        this.context = context;

        listAdLayouts = new ArrayList<AdLayout>();
        adTimes = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {

        return 2; //to switch between ads and items

    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows report type 0 and item rows type 1, staying below the count of 2, so the list
        // only hands doGetView recycled views from item rows.
        if (adsMap != null && adsMap.containsKey(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    public abstract View doGetView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        // A null map can only occur when internal ads are on and null was passed; with items also
        // null the list is empty.
        if (items == null && adsMap == null)
            return 0;
        else if (items != null && adsMap == null)
            return items.size();
        else if (items == null && adsMap != null)
            return adsMap.size();
        else
            return calculateCountSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        Object result = null;

        if (convertView != null) {
            if (convertView instanceof AdLayout) {
            }
        }
        // Ad rows ignore convertView, because doGetAdView returns the layout cached for that
        // position.
        if (adsMap != null && adsMap.containsKey(position)) {
            result = (AdLayout) doGetAdView(position, convertView, container, adsMap.get(position));
        } else {
            // The subclass receives the item index, so it can index its own list without
            // accounting for the ads.
            result = doGetView(calculatePositionInList(position, adsMap), convertView, container);
        }
        return (View) result;
    }


    /**
     * The total row count is items plus every ad whose key, taken in ascending order, is at most the
     * row count reached so far. With 10 items and ads at 0, 5 and 20, that gives 12.
     */
    public int calculateCountSize() {
        List<Integer> keys = new ArrayList<>(adsMap.keySet());
        // Sorting matters because each counted ad raises the limit for later keys: with 2 items
        // and ads at 2 and 3, ascending order gives 4, while taking 3 first would skip it and give
        // 3.
        Collections.sort(keys);
        int count = items.size();
        for (Integer key : keys) {
            if (key <= count) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps an item index to a row position by adding the ads whose key is at or below that index;
     * with ads at 0 and 5, index 3 becomes row 4.
     */
    public int calculateViewPosition(int position) {
        int previousAdsNumber = 0;
        Iterator it = adsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, MazAdsExtendedWindowDTO> pairs = (Map.Entry<Integer, MazAdsExtendedWindowDTO>) it.next();

            if (position >= pairs.getKey()) {
                previousAdsNumber++;
            }
        }
        return position + previousAdsNumber;
    }

    /**
     * The inverse of the row mapping: it subtracts ads with keys strictly below the row. With ads
     * at 0 and 5, row 6 gives item 4 and row 1 gives item 0; a null map returns the row unchanged.
     */
    public static int calculatePositionInList(int position, HashMap<Integer, MazAdsExtendedWindowDTO> adsMap) {
        if (adsMap == null) {
            return position;
        }
        int previousAdsNumber = 0;
        Iterator it = adsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, MazAdsExtendedWindowDTO> pairs = (Map.Entry<Integer, MazAdsExtendedWindowDTO>) it.next();

            if (position > pairs.getKey()) {
                previousAdsNumber++;
            }
        }
        return position - previousAdsNumber;
    }

    public View doGetAdView(int position, View convertView, ViewGroup container, MazAdsExtendedWindowDTO ad) {
        Object result = null;
        // Once a layout exists for a position, it is reused for the lifetime of this adapter and
        // no further fetch is started for it.
        View view = getAdViewByPosition(position);

        if (view == null) {
            // Create and cache the ad view, then fetch its ad unless it is already loaded or loading
            AdLayout adLayout = new AdLayout(context);
            adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            adLayout.setPosition(position);
            adLayout.setUpMazAd(ad);
            listAdLayouts.add(adLayout);

            // The same key serves as the request id, which is how handleRequestFinished matches a
            // result back to its layout.
            String key = AdsManager.getAdsCheckSumMapKey(getScreenEnum(), position);

            // A fetch starts only if AdsManager holds no result for the key and no operation with
            // that id is still running, so rebuilding a row does not duplicate requests.
            if (!AdsManager.getInstance().getAdsCheckSumMap().containsKey(key) && BaseOperation.getActiveOperationByRequestId(key) == null) {
                GetAdForSpecificWindowConstrained getAd = new GetAdForSpecificWindowConstrained(key, false, context, getScreenEnum(), ad.getId(), null, null);
                getAd.addRequsetObserver(this);
                getAd.execute();
            }

            adLayout.setOnClickListener(null);
            adLayout.setPosition(position);

            result = adLayout;
        } else
            result = view;

        return (View) result;
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        if (error == null) {
            AdsManager.getInstance().getAdsCheckSumMap().put(requestId, (List) resulObject);
            for (AdLayout itr : listAdLayouts) {
                if (requestId.equals(itr.getKey())) {
                    itr.setUpMazAd();
                    break;
                }
            }
        }

    }

    public abstract MazAdApplicableScreensEnum getScreenEnum();

    @Override
    public void requestCanceled(Integer requestId, Throwable error) {

    }

    @Override
    public void updateStatus(Integer requestId, String statusMsg) {

    }

    /**
     * Returns the first entry for the given ad row position, or null if there is none.
     */
    AdTime getAdTime(int pos) {
        AdTime adTime = null;

        for (AdTime adViewTime : adTimes) {
            if (adViewTime.adViewPosition == pos) {
                adTime = adViewTime;
                break;
            }
        }
        return adTime;
    }

    private AdLayout getAdViewByPosition(int pos) {
        AdLayout adLayout = null;
        for (AdLayout itr : listAdLayouts) {
            if (itr.getPosition() == pos) {
                adLayout = itr;
                break;
            }
        }
        return adLayout;
    }

    /**
     * Attach and detach bookkeeping for one ad row; a new entry starts detached with a detach time
     * of 0.
     */
    public static class AdTime {
        public int adViewPosition = 0;
        public int childPosition;
        public long attachTime;
        public long detachTime;
        public boolean isAttached;

        public AdTime(int adViewPosition) {
            this.adViewPosition = adViewPosition;
            detachTime = 0;
            isAttached = false;
        }
    }
}
