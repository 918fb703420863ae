package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * Google ads settings of the server configuration. The ad unit id is "/" + networkCode + "/" + adUnitName.
 */
public class GoogleAds implements Serializable {

	private static final long serialVersionUID = 1L;
	private String adUnitName;
	private String networkCode;

	public String getAdUnitName() {
		return adUnitName;
	}

	public void setAdUnitName(String adUnitName) {
		this.adUnitName = adUnitName;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}
}
