/*
 * Reports whether the running Android API level is at least Froyo, Gingerbread or Honeycomb by
 * comparing Build.VERSION.SDK_INT with each version code.
 */
package com.s2c.android.bitmaploader;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
