package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * The banner ad of the server configuration: one image per writing direction and the URL it opens.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bannerImage;
	private String bannerImageAR;
	private String bannerUrl;

	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

	/**
	 * @return the image shown for right-to-left languages
	 */
	public String getBannerImageAR() {
		return bannerImageAR;
	}

	public void setBannerImageAR(String bannerImageAR) {
		this.bannerImageAR = bannerImageAR;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
}
