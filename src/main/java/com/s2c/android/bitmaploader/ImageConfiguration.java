package com.s2c.android.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * How one image is loaded and shown: its target size in pixels, whether it is blurred or cut to
 * a circle, the placeholder shown while it loads, and the bitmap to decode into when one is
 * reused.
 */
public class ImageConfiguration {

	private boolean blurred;
	private boolean circled;
	private int width;
	private int height;
	private Context context;
	private Bitmap loadingBitmap;
	private Bitmap inBitmap;
	private Bitmap.Config inBitmapConfig;

	/**
	 * The placeholder is decoded from the resource; a resource id of 0 gives no placeholder.
	 */
	public ImageConfiguration(boolean blurred, boolean circled, int width, int height, Context context, int loadingResId) {
		this(blurred, circled, width, height, context,
				loadingResId != 0 ? BitmapFactory.decodeResource(context.getResources(), loadingResId) : null);
	}

	public ImageConfiguration(boolean blurred, boolean circled, int width, int height, Context context, Bitmap loadingBitmap) {
		this.blurred = blurred;
		this.circled = circled;
		this.width = width;
		this.height = height;
		this.context = context;
		this.loadingBitmap = loadingBitmap;
	}

	public Context getContext() {
		return context;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public boolean isBlurred() {
		return blurred;
	}

	public boolean isCircled() {
		return circled;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The bitmap the next image is decoded into, or null. Images decoded into it are kept out of
	 * the memory cache, as the bitmap will be overwritten.
	 */
	public Bitmap getInBitmap() {
		return inBitmap;
	}

	public void setInBitmap(Bitmap inBitmap) {
		this.inBitmap = inBitmap;
	}

	/**
	 * Decodes images in this pixel format, so that they fit a bitmap handed over with
	 * setInBitmap.
	 */
	public void enableInBitmap(Bitmap.Config config) {
		inBitmapConfig = config;
	}

	Bitmap.Config getInBitmapConfig() {
		return inBitmapConfig;
	}

	/**
	 * Drops the bitmaps; their owner recycles them.
	 */
	public void onDestory() {
		loadingBitmap = null;
		inBitmap = null;
	}
}
