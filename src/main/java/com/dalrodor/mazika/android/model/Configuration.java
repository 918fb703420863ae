package com.dalrodor.mazika.android.model;

import java.io.Serializable;

import com.dalrodor.mazika.android.controller.apps.AppClient;
import com.dalrodor.mazika.android.view.UiEngine;

/**
 * The server configuration (config/v2/get): enabled features, ads and the operator service.
 */
public class Configuration implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AdsType {
		BANNER,
		GOOGLE_ADS,
		INTERNAL_ADS
	}

	private long id;
	private boolean downloadsEnabled;
	private boolean premiumServiceEnabled;
	private Banner banner;
	private AdsType adsType;
	private GoogleAds googleAds;
	private AppClient appClient;
	public MazikaService service;

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDownloadsEnabled() {
		return downloadsEnabled;
	}

	public void setDownloadsEnabled(boolean downloadsEnabled) {
		this.downloadsEnabled = downloadsEnabled;
	}

	public boolean isPremiumServiceEnabled() {
		return premiumServiceEnabled;
	}

	public void setPremiumServiceEnabled(boolean premiumServiceEnabled) {
		this.premiumServiceEnabled = premiumServiceEnabled;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	/**
	 * @return the kind of ads to show, or null for none
	 */
	public AdsType getAdsType() {
		return adsType;
	}

	public void setAdsType(AdsType adsType) {
		this.adsType = adsType;
	}

	public GoogleAds getGoogleAds() {
		return googleAds;
	}

	public void setGoogleAds(GoogleAds googleAds) {
		this.googleAds = googleAds;
	}

	public AppClient getAppClient() {
		return appClient;
	}

	/**
	 * Sets the client the server assigns. A client other than the running one becomes the client
	 * in Consts, and the UI is told the client changed so that its screens restart.
	 */
	public void setAppClient(AppClient appClient) {
		this.appClient = appClient;
		if (appClient != Consts.getAPP_CLIENT()) {
			Consts.setAPP_CLIENT(appClient);
			UiEngine.setAPPClientChanged(true);
		}
	}

	public void setService(MazikaService service) {
		this.service = service;
	}

	/**
	 * @return the id of the operator service, or null when the configuration has no service
	 */
	public String getServiceID() {
		return service != null ? service.getId() : null;
	}
}
