package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * Settings kept on the device: the UI language, and the app version and network codes the caches
 * were last validated against.
 */
public class AppConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;
	private String language = "ar";
	private int appVersion;
	private String lastKnownMCC;
	private String lastKnownMNC;

	/**
	 * @return the UI language code ("ar", "en", "it" or "fr")
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getLastKnownMCC() {
		return lastKnownMCC;
	}

	public void setLastKnownMCC(String lastKnownMCC) {
		this.lastKnownMCC = lastKnownMCC;
	}

	public String getLastKnownMNC() {
		return lastKnownMNC;
	}

	public void setLastKnownMNC(String lastKnownMNC) {
		this.lastKnownMNC = lastKnownMNC;
	}
}
