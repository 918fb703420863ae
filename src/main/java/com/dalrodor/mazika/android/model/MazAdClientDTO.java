package com.dalrodor.mazika.android.model;

/**
 * A client (advertiser) entry of an ad; its photo checksum names the ad image.
 */
public class MazAdClientDTO {

	private long id;
	private String photoChecksum;

	public void setId(long id) {
		this.id = id;
	}

	public String getPhotoChecksum() {
		return photoChecksum;
	}

	public void setPhotoChecksum(String photoChecksum) {
		this.photoChecksum = photoChecksum;
	}
}
