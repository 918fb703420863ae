// Stand-in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Keeps an active session for a screen and, while the screen is resumed, reports the changes of
 * whichever session is active to the callback.
 */
public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		if (!Session.activeSessionCallbacks.contains(callback)) {
			Session.activeSessionCallbacks.add(callback);
			Session session = Session.getActiveSession();
			if (session != null) {
				session.addCallback(callback);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onPause() {
		Session.activeSessionCallbacks.remove(callback);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	/**
	 * The active session lives in memory for the whole process, so there is nothing to save.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		onPause();
	}
}
