package com.mazika.config;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalrodor.mazika.android.view.UiEngine;

/**
 * Values that differ between the app's builds.
 */
public class AppsConfig {

	/**
	 * Empty: InAppPaymentManager keeps its own key.
	 */
	public static final String INAPP_BASE46_KEY = "";

	/**
	 * 0: no fixed player background, PlayerActivity blurs the album art instead.
	 */
	public static int getPlayerBGResID(Context context) {
		return 0;
	}

	/**
	 * The client theme's home_background (UiEngine.Bitmaps.HOME_BACKGROUND).
	 */
	public static Drawable getHomeBg(Context context) {
		return new BitmapDrawable(context.getResources(), UiEngine.Bitmaps.HOME_BACKGROUND);
	}
}
