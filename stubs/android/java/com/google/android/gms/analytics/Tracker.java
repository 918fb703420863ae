// Stand-in for the Google Play services class com.google.android.gms.analytics.Tracker.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Hits are sent nowhere.
 */
public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
	}
}
