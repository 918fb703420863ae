// Stand-in for the Google Play services class com.google.android.gms.ads.AdView (not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An ad view that fetches nothing: it stays empty and takes no room.
 */
public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
