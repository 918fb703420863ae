/*
 * Shows an advertisement banner, starting with a placeholder image and switching to a ViewFlipper
 * once an ad window DTO is supplied. Loading uses the DTO's screen and this view's position to
 * find a key in AdsManager's checksum map, adds one image per checksum with a click that opens the
 * matching ad's target, and starts timed flipping for rotating ads with more than one image.
 * hasSetuped makes loading happen at most once after a successful lookup. setPosition must precede
 * setUpMazAd because the position is part of the key. Attach and detach events are passed to an
 * optional watcher.
 */
package com.dalrodor.mazika.android.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.model.MazAdDTO;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.fragments.HomeAddFragment;

import java.util.List;

import net.cysalix.android.common.helper.Logger;

public class AdLayout extends LinearLayout {

    private ViewFlipper viewflipperAd;
    private ImageView imageviewAdPlaceHolder;
    private MazAdsBaseWindowDTO mazAd;
    /**
     * Checksums of the loaded ads; entry i pairs with entry i of the ad list for its click target.
     */
    private List<String> checkSumList;
    private AdViewLifeCycleWatcher watcher;
    /**
     * Combined with the ad's screen to build the AdsManager key; 0 until setPosition is called.
     */
    private int position;
    /**
     * Only stored and returned by this class.
     */
    private boolean needToReDraw = false;
    /**
     * Becomes true only after a non-empty checksum list is loaded, so an empty lookup leaves it
     * false and a later setUpMazAd tries again.
     */
    private boolean hasSetuped = false;

    public AdLayout(Context context) {
        super(context);
        init();
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The context must be a MazikaBaseActivity because of the casts here and in loadListAd; the
     * view is inflated without a parent and then added after removing any existing children.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad, null);
        viewflipperAd = (ViewFlipper) view.findViewById(R.id.viewflipperAd);
        imageviewAdPlaceHolder = (ImageView) view.findViewById(R.id.imageviewAdPlaceHolder);
        ((MazikaBaseActivity) getContext()).getImageFetcher().loadBannerImage(imageviewAdPlaceHolder, getContext(), HomeAddFragment.getImageBannerUrl(), UiEngine.ImageConfigs.HOME_PAGE_BANNER);
        removeAllViews();
        addView(view);
        // mazAd is still null at construction, so this call does nothing; loading starts when a
        // caller passes a DTO.
        setUpMazAd(mazAd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Requires mazAd to be set; it is the same key loadListAd uses.
     */
    public String getKey() {
        return AdsManager.getAdsCheckSumMapKey(mazAd.getScreen(), position);
    }

    private void loadListAd(ViewFlipper viewFlipper) {
        String key = AdsManager.getAdsCheckSumMapKey(mazAd.getScreen(), position);

        // The map entry is read once here to build the checksums and again below for targets, and
        // the two lists are matched by index.
        checkSumList = AdsManager.getInstance().getAdsCheckSumList(
                AdsManager.getInstance().getAdsCheckSumMap().get(key));

        Logger.instance().v("MazikaTest-checkSumList", "loadListAd " + checkSumList + " - ", false);
        // Loads ads only when the list has at least one entry and the first is non-null; otherwise
        // a single banner image fills the flipper.
        if (checkSumList != null && checkSumList.size() != 0 && checkSumList.get(0) != null) {
            Logger.instance().v("MazikaTest", "continue", false);
            viewFlipper.removeAllViews();
            ImageView imageview;
            String checkSum;
            final List<MazAdDTO> adsList = AdsManager.getInstance().getAdsCheckSumMap().get(key);

            for (int i = 0; i < checkSumList.size(); i++) {
                checkSum = checkSumList.get(i);
                // Each image is given the home banner and then asked to load the ad image for its
                // checksum into the same view.
                imageview = new ImageView(getContext());
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((MazikaBaseActivity) getContext()).getImageFetcher().loadBannerImage(imageview, getContext(), HomeAddFragment.getImageBannerUrl(), UiEngine.ImageConfigs.HOME_PAGE_BANNER);
                ((MazikaBaseActivity) getContext()).getImageFetcher().loadAdImage(checkSum, imageview, UiEngine.ImageConfigs.HOME_PAGE_BANNER);
                // Read at the same index as the checksum, so the ad list needs at least as many
                // entries as checksumList.
                final String target = adsList.get(i).getTarget();

                imageview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NotificationViewManager.getInstance().handleNotificationClick((MazikaBaseActivity) getContext(), target);
                    }
                });

                viewFlipper.addView(imageview);
            }

            if (mazAd!=null && mazAd.isAdRotating()) {
                if (checkSumList.size() > 1) {
                    // The delay is multiplied by 1000 to give the flip interval in milliseconds,
                    // e.g. 5 gives 5000.
                    viewflipperAd.setFlipInterval((int) mazAd.getDelayTime() * 1000);
                    viewflipperAd.startFlipping();
                }
            }
            // Set only on this branch, which blocks any further loading.
            hasSetuped = true;
        } else {
            Logger.instance().v("MazikaTest",
                    "checkSumList == null || checkSumList.size()==0||checkSumList.get(0) == null", false);
            // Fallback image; hasSetuped stays false so the ad can be loaded later.
            ImageView imageview = new ImageView(getContext());
            ((MazikaBaseActivity) getContext()).getImageFetcher().loadBannerImage(imageview, getContext(), HomeAddFragment.getImageBannerUrl(), UiEngine.ImageConfigs.HOME_PAGE_BANNER);
            viewFlipper.removeAllViews();
            viewFlipper.addView(imageview);
        }
    }

    /**
     * The DTO is replaced even when the ads are already loaded, so getMazAd and getKey reflect it
     * while the flipper keeps its old images. The placeholder is hidden after either branch of
     * loadListAd.
     */
    public void setUpMazAd(MazAdsBaseWindowDTO mazAd) {
        this.mazAd = mazAd;
        if (!hasSetuped && mazAd != null) {
            loadListAd(viewflipperAd);
            imageviewAdPlaceHolder.setVisibility(View.GONE);
            viewflipperAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries loading with the stored DTO, e.g. after setPosition changes the key.
     */
    public void setUpMazAd() {
        if (!hasSetuped && mazAd != null) {
            loadListAd(viewflipperAd);
            imageviewAdPlaceHolder.setVisibility(View.GONE);
            viewflipperAd.setVisibility(View.VISIBLE);
        }
    }

    public void setWatcher(AdViewLifeCycleWatcher watcher) {
        this.watcher = watcher;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (watcher != null) {
            // The watcher is told after the view is attached.
            watcher.onAdAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // The watcher is told before super detaches the view.
        if (watcher != null) {
            watcher.onAdDetached(this);
        }

        super.onDetachedFromWindow();
    }

    public MazAdsBaseWindowDTO getMazAd() {
        return mazAd;
    }

    /**
     * Index into the flipper's children, one per loaded checksum or a single child on the fallback
     * path.
     */
    public void setDisplayedChild(int ad) {
        viewflipperAd.setDisplayedChild(ad);
    }

    public ViewFlipper getViewflipperAd() {
        return viewflipperAd;
    }

    public boolean isNeedToReDraw() {
        return needToReDraw;
    }

    public void setNeedToReDraw(boolean needToReDraw) {
        this.needToReDraw = needToReDraw;
    }

    public interface AdViewLifeCycleWatcher {
        public void onAdAttached(AdLayout ad);

        public void onAdDetached(AdLayout ad);
    }
}
