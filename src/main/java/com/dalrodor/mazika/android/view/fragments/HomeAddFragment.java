/*
 * Shows one home-page ad slot. It picks between a Google Mobile Ads banner, an in-app AdLayout
 * filled from a MazAdsExtendedWindowDTO, or a clickable server banner image, based on the ads type
 * in the system configuration. The view is inflated once and kept in a field, so later
 * onCreateView calls return that same view. The Google banner's lifecycle is forwarded from
 * onResume, onPause and onDestroy. onAdsRecieved pushes the current mazAd into the AdLayout once
 * the view exists.
 */
package com.dalrodor.mazika.android.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.component.AdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import net.cysalix.android.common.helper.Utilities;
import net.cysalix.android.common.view.CTApplication;

public class HomeAddFragment extends Fragment {

    MazAdsExtendedWindowDTO mazAd;
    private int pos;
    private static final String TEST_DEVICE_ID = "YOUR_AD_UNIT_ID";
    LinearLayout layoutAdViewContainer;
    View view;
    AdLayout adLayout;
    AdView googleAdView;
    RelativeLayout relativeLayoutHomeAdServer;
    ImageView imageViewHomeAd;

    public HomeAddFragment() {
    }

    /**
     * These values live only in fields, not in the arguments bundle. A fragment rebuilt by the
     * framework through the empty constructor therefore starts with a null mazAd and position 0.
     */
    public HomeAddFragment(MazAdsExtendedWindowDTO mazAd, int pos) {
        this.mazAd = mazAd;
        this.pos = pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do not inflate the layout again.
        if (this.view != null) {
            // A view can have only one parent, so the cached view is detached from a different
            // former container before it is handed back to be attached again.
            ViewParent oldParent = this.view.getParent();
            if (oldParent != null && oldParent != container) {
                ((ViewGroup) oldParent).removeView(this.view);
            }
            // Returning early skips the branch setup and listener below; the cached view keeps
            // whatever state its first inflation gave it.
            return this.view;
        }

        view = LayoutInflater.from(getActivity()).inflate(R.layout.home_ad, container, false);
        imageViewHomeAd = (ImageView) view.findViewById(R.id.imageViewHomeAd);
        // The banner image is loaded on every first inflation, even when its container ends up
        // hidden, and getImageBannerUrl may give null.
        relativeLayoutHomeAdServer = (RelativeLayout) view.findViewById(R.id.relativeLayoutHomeAdServer);
        ((MazikaBaseActivity) getActivity()).getImageFetcher().loadBannerImage(imageViewHomeAd, getActivity(), getImageBannerUrl(), UiEngine.ImageConfigs.HOME_PAGE_BANNER);

        layoutAdViewContainer = (LinearLayout) view.findViewById(R.id.layoutAdViewContainer);
        adLayout = (AdLayout) view.findViewById(R.id.adlayoutMazikaHomeAd);
        adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        adLayout.setPosition(pos);
        // A null ads type matches neither branch and falls to the server banner.
        if(UiEngine.getSystemConfiguration().getAdsType() != null && UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.GOOGLE_ADS)){
            //setup google add network
            String unitID = "/" + UiEngine.getSystemConfiguration().getGoogleAds().getNetworkCode() + "/" + UiEngine.getSystemConfiguration().getGoogleAds().getAdUnitName();
            // The unit ID is "/" + network code + "/" + ad unit name, e.g. code 1234 and unit home
            // give "/1234/home".
            googleAdView = new AdView(getActivity());
            googleAdView.setAdUnitId(unitID);
            googleAdView.setAdSize(AdSize.BANNER);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            googleAdView.loadAd(adRequest);

            // Clearing first keeps the newly built AdView as the container's only child.
            layoutAdViewContainer.removeAllViews();
            layoutAdViewContainer.addView(googleAdView);

            adLayout.setVisibility(View.GONE);
            layoutAdViewContainer.setVisibility(View.VISIBLE);
            relativeLayoutHomeAdServer.setVisibility(View.GONE);

        } else if(UiEngine.getSystemConfiguration().getAdsType() != null && UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.INTERNAL_ADS)){
            adLayout.setVisibility(View.VISIBLE);
            layoutAdViewContainer.setVisibility(View.GONE);
            relativeLayoutHomeAdServer.setVisibility(View.GONE);
            // mazAd can still be null here; onAdsRecieved applies it again once it arrives.
            adLayout.setUpMazAd(mazAd);
        } else {
            adLayout.setVisibility(View.GONE);
            layoutAdViewContainer.setVisibility(View.GONE);
            relativeLayoutHomeAdServer.setVisibility(View.VISIBLE);
        }

        // Registered in every branch, but it only receives taps while the server banner is the
        // visible one.
        relativeLayoutHomeAdServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless a banner exists and its URL passes
                // Utilities.isNullString. Otherwise the URL is logged under the "Url" key and
                // handed to NotificationViewManager.
                if(UiEngine.getSystemConfiguration().getBanner() != null && !Utilities.isNullString(UiEngine.getSystemConfiguration().getBanner().getBannerUrl())) {
                    String url = UiEngine.getSystemConfiguration().getBanner().getBannerUrl();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Url", url);
                    LogManager.logEvent("BANNER_AD_CLICK", params);
                    NotificationViewManager.getInstance().handleNotificationClick((MazikaBaseActivity) getActivity(), url);
                }
            }
        });

        return view;
    }

    public static String getImageBannerUrl(){
        // Returns null when no banner is configured. Otherwise it returns the AR image for
        // right-to-left languages and the default image for the rest, reading the configuration on
        // each call.
        return UiEngine.getSystemConfiguration().getBanner() != null ? UiEngine.isCurrentLanguageRTL(CTApplication.getContext()) ? UiEngine.getSystemConfiguration().getBanner().getBannerImageAR() : UiEngine.getSystemConfiguration().getBanner().getBannerImage(): null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // googleAdView is only set when the Google branch ran, so the other ad types skip this.
        if (googleAdView != null) {
            googleAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (googleAdView != null) {
            googleAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (googleAdView != null) {
            googleAdView.destroy();
        }
        super.onDestroy();
    }

    public void onAdsRecieved() {
        // Before onCreateView, adLayout is null and the call is ignored; the first inflation
        // applies mazAd itself in the internal-ads branch.
        if (adLayout != null) {
            adLayout.setUpMazAd(mazAd);
        }
    }

    public MazAdsExtendedWindowDTO getMazAd() {
        return mazAd;
    }

    /**
     * Only stores the DTO; call onAdsRecieved afterwards to show it.
     */
    public void setMazAd(MazAdsExtendedWindowDTO mazAd) {
        this.mazAd = mazAd;
    }
}
