package com.dalrodor.mazika.android.model;

import java.util.HashMap;
import java.util.TimeZone;

import android.provider.Settings;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.apps.AppClient;
import com.dalrodor.mazika.android.controller.backend.ServerKeys;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.view.MazikaApplication;
import com.talravia.mazika.android.BuildConfig;

/**
 * Values shared by the whole app (client, build target, operator codes, auth token) and the
 * control fields every request carries.
 */
public class Consts {

	public enum TargetOS {
		ANDROID,
		BB10
	}

	public static final TargetOS OS_TARGET = TargetOS.ANDROID;

	/**
	 * Id of the operator service from the server configuration, sent as the service-ID header.
	 */
	public static String SERVICE_ID;

	/**
	 * Time a song has to play before it counts as listened (reported and deducted), in ms.
	 */
	private static final long PLAY_SONG_LOG_AFTER_TIME = 30 * 1000;

	private static AppClient APP_CLIENT = AppClient.CLIENT_VODAFONE_IN_EG;
	private static String authenticationToken;
	private static String mnc;
	private static String mcc;

	public static AppClient getAPP_CLIENT() {
		return APP_CLIENT;
	}

	public static void setAPP_CLIENT(AppClient appClient) {
		APP_CLIENT = appClient;
	}

	/**
	 * @param token the user's token, or null when nobody is signed in
	 */
	public static void setAuthenticationToken(String token) {
		authenticationToken = token;
	}

	public static void setMNCAndMCC(String mnc, String mcc) {
		Consts.mnc = mnc;
		Consts.mcc = mcc;
	}

	public static long getPlaySongLogAfterTime() {
		return PLAY_SONG_LOG_AFTER_TIME;
	}

	/**
	 * Puts the control fields of a backend request into the given headers.
	 * 
	 * @param headers the headers to add to, or null for a new map
	 * @return the headers
	 */
	public static HashMap<String, String> addControlFieldHeaders(HashMap<String, String> headers) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		// A login saves the user before it sets the token here (AuthenticateUserOperation assigns the
		// Vodafone bundle in between), so the saved user's token stands in until then.
		String token = authenticationToken;
		if (token == null && UserManager.getInstance().getUserAccount() != null) {
			token = UserManager.getInstance().getUserAccount().getAuthToken();
		}
		if (token != null) {
			headers.put(ServerKeys.USER_AUTHENTICATION_TOKEN, token);
		}
		headers.put(ServerKeys.USER_LANGUAGE, Engine.getAppConfiguration().getLanguage());
		headers.put(ServerKeys.APPLICATION_VERSION, BuildConfig.VERSION_NAME);
		String deviceId = Settings.Secure.getString(MazikaApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (deviceId != null) {
			headers.put(ServerKeys.DEVICE_UNIQUE_ID, deviceId);
		}
		String userAgent = System.getProperty("http.agent");
		if (userAgent != null) {
			headers.put(ServerKeys.USER_AGENT, userAgent);
		}
		headers.put(ServerKeys.TIME_ZONE, TimeZone.getDefault().getID());
		if (mcc != null) {
			headers.put(ServerKeys.MCC, mcc);
		}
		if (mnc != null) {
			headers.put(ServerKeys.MNC, mnc);
		}
		if (SERVICE_ID != null) {
			headers.put(ServerKeys.SERVICE_ID, SERVICE_ID);
		}

		return headers;
	}

	/**
	 * Puts the control fields of a content API request into the given headers.
	 * 
	 * @param headers the headers to add to, or null for a new map
	 * @return the headers
	 */
	public static HashMap<String, String> addRoboconControlFieldHeaders(HashMap<String, String> headers) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		headers.put(ServerKeys.USER_LANGUAGE, Engine.getAppConfiguration().getLanguage());

		return headers;
	}

	/**
	 * Appends the default parameters of the content API to a URL that already has a query.
	 */
	public static String appendRobbocoDefaultParams(String url) {
		return url + "&" + ServerKeys.ROBOCON_JSON_ATT.LANG + "=" + Engine.getAppConfiguration().getLanguage();
	}
}
