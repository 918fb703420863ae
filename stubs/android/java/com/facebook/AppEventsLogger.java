// Stand-in for the Facebook Android SDK 3.x class com.facebook.AppEventsLogger.
package com.facebook;

import android.content.Context;

/**
 * App events go nowhere.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}
