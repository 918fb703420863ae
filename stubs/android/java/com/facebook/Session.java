// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (no SDK is served here).
// A plain local sign-in: opening a session always succeeds with a local access token, so the
// app's own Facebook paths (log in, link, set password) go on to its backend.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	/**
	 * Told of every state change of the session it is added to.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	/**
	 * Callbacks that follow the active session: each is added to every session made active while
	 * it is listed (UiLifecycleHelper lists its callback between onResume and onPause).
	 */
	static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
		if (session != null) {
			for (StatusCallback callback : activeSessionCallbacks) {
				session.addCallback(callback);
			}
		}
	}

	/**
	 * Makes a new active session, adds the callback to it and opens it. There is no login screen:
	 * the session opens at once, and the callbacks hear of it on the main thread.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.addCallback(callback);
		}
		session.accessToken = "local-" + session.getLocalUser();
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * No login activity is ever started, so no activity result belongs to the session.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(final SessionState newState) {
		state = newState;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	/**
	 * The user signed in on this device: made once, then kept, so every token of this install
	 * stands for the same user.
	 */
	private String getLocalUser() {
		SharedPreferences preferences = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
		String user = preferences.getString("localUser", null);
		if (user == null) {
			user = UUID.randomUUID().toString();
			preferences.edit().putString("localUser", user).commit();
		}
		return user;
	}
}
