/*
 * Routes app logging to two sinks: java.util.logging through Engine.LOGGER, and the Flurry SDK.
 * Events also go to Google Analytics through the application's tracker. The String overloads wrap
 * the text with LogMessage.create and hand it to the LogMessage overloads, which do the work. info
 * only logs locally, while warning and error also report to Flurry.
 */
package com.dalrodor.mazika.android.controller;

import com.dalrodor.mazika.android.model.log.LogMessage;
import com.dalrodor.mazika.android.view.MazikaApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;
import java.util.logging.Level;

import net.cysalix.android.common.helper.Utilities;

public class LogManager {
	public static String GOOGLE_ANALYTICS_PROPERITY_ID = "UA-00000000-0";

	public static void info(String msg) {
		info(LogMessage.create(msg), null);
	}

	/**
	 * This overload is an instance method, unlike its siblings, so it needs a LogManager object.
	 */
	public void info(LogMessage logMessage) {
		info(logMessage, null);
	}

	/**
	 * Only the throwable's simple class name and message are appended, with no stack trace.
	 */
	public static void info(LogMessage logMessage, Throwable thowable) {
		if (thowable == null)
			Engine.LOGGER.info(logMessage.toString());
		else
			Engine.LOGGER.info(logMessage.toString() + " with error[" + thowable.getClass().getSimpleName() + ":" + thowable.getMessage() + "]");
	}

	public static void warning(String msg) {
		warning(LogMessage.create(msg), null);
	}

	public static void warning(String msg, Throwable e) {
		warning(LogMessage.create(msg), e);
	}

	public static void warning(LogMessage logMessage) {
		warning(logMessage, null);
	}

	public static void warning(LogMessage logMessage, Throwable e) {
		// The throwable is not passed to the local log here; only Flurry receives it.
		Engine.LOGGER.warning(logMessage.toString());
		if (e != null)
			FlurryAgent.onError("WARNING", logMessage.toString(), e);
		else
			FlurryAgent.onError("WARNING", logMessage.toString(), "");
	}

	public static void error(String msg) {
		error(LogMessage.create(msg), null);
	}

	public static void error(LogMessage logMessage) {
		error(logMessage, null);
	}

	public static void error(LogMessage logMessage, Throwable e) {
		// A non-null throwable is given to java.util.logging, which records its stack trace with
		// the message.
		Engine.LOGGER.log(Level.SEVERE, logMessage.toString(), e);
		if (e != null)
			FlurryAgent.onError("ERROR", logMessage.toString(), e);
		else
			FlurryAgent.onError("ERROR", logMessage.toString(), "");
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static void logEvent(String eventName, Map<String, String> params) {
		logEvent(eventName, params, null);
	}

	/**
	 * The Flurry event carries params when present. The Google Analytics label is params' "Error"
	 * entry when there is one, overriding label. For example, {Error: "timeout"} with label "x"
	 * sends "timeout". Otherwise label is sent, or "" when it is null or empty.
	 */
	public static void logEvent(String eventName, Map<String, String> params,
			String label) {
		String actionLabel = null;

		if (params != null) {
			actionLabel = params.get("Error");
			FlurryAgent.logEvent(eventName, params);
		} else
			FlurryAgent.logEvent(eventName);

		// Assumes the running Application is a MazikaApplication; the cast fails otherwise.
		Tracker tracker = ((MazikaApplication) MazikaApplication
				.getApplication()).getGoogleTracker();
		if (actionLabel != null)
			tracker.send(new HitBuilders.EventBuilder().setCategory("ANDROID")
					.setAction(eventName).setLabel(actionLabel).build());
		else
			tracker.send(new HitBuilders.EventBuilder().setCategory("ANDROID")
					.setAction(eventName)
					.setLabel(Utilities.isNullString(label) ? "" : label)
					.build());
	}

	public static class LogEvent {
		public static final String LISTENING_SONG = "LISTENING_SONG";

		public static final String MAZIKA_LOGIN = "MAZIKA_LOGIN";
		public static final String MAZIKA_LOGIN_FAILED = "MAZIKA_LOGIN_FAILED";

		public static final String REGISTER_NEW_USER = "REGISTER_NEW_USER";
		public static final String REGISTER_NEW_USER_FAILED = "REGISTER_NEW_USER_FAILED";

		public static final String FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
		public static final String FACEBOOK_LOGIN_FAILED = "FACEBOOK_LOGIN_FAILED";

		public static final String CREATE_PLAYLIST = "CREATE_PLAYLIST";
		public static final String CREATE_PLAYLIST_FAILED = "CREATE_PLAYLIST_FAILED";

		public static final String LANGUAGE_ = "LANGUAGE_";

		public static final String RBT_MESSAGE_SENT = "RBT_MESSAGE_SENT";

		public static final String LOW_MEMORY = "LOW_MEMORY";

		public static final String BANNER_AD_CLICK = "BANNER_AD_CLICK";
		public static final String BANNER_DISPLAYED = "BANNER_DISPLAYED";

	}
}
