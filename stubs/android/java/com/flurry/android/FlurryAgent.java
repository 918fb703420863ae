// Stand-in for the Flurry analytics SDK class com.flurry.android.FlurryAgent (not served here):
// sessions, page views, events and errors are reported nowhere.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	public static void onError(String errorId, String message, Throwable exception) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
