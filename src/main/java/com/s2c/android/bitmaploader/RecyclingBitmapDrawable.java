package com.s2c.android.bitmaploader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable ImageWorker makes before Honeycomb (API 11). The app's minimum is API 16, where
 * plain BitmapDrawables are used and bitmaps are left to the garbage collector, so it adds nothing
 * to BitmapDrawable.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
