package com.s2c.android.bitmaploader;

import android.graphics.drawable.BitmapDrawable;

/**
 * Receives images loaded for a key instead of an ImageView.
 */
public interface ImageLoadingObserver {

	/**
	 * Called on the main thread; loadedBitmap is null when the load failed or was cancelled.
	 */
	void handleImageLoaded(Object key, String imageUrl, BitmapDrawable loadedBitmap);

	/**
	 * When false, a request for a new key cancels this observer's other pending requests.
	 */
	boolean isAllowConcurrentRequests();
}
