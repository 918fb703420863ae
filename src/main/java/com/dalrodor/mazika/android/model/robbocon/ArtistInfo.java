/*
 * Holds one artist's catalogue data: album and content counts, biography, image and rating. The
 * ids live in CollectionInfo. The record reports a 24-hour expiry.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;

public class ArtistInfo extends CollectionInfo implements Serializable {
    
    private static final long serialVersionUID = -2294415450499374374L;

	/**
	 * Both counts read 0 until a setter is called, so a parser that skips a count leaves it at
	 * zero rather than unknown.
	 */
	private int albumsCount = 0;
	private int contentCount = 0;
	
	private String bio ;
	private String image ;
	private double rating ;
	
	
	/**
	 * Uses the superclass's no-argument constructor, so neither id nor catId is set here.
	 */
	public ArtistInfo(){}
	
	/**
	 * Parameters are in the same id, catId order as the superclass constructor they are passed to.
	 */
	public ArtistInfo(String id, String catId) {
		super(id,catId);
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public void setAlbumsCount(int albumsCount) {
		this.albumsCount = albumsCount;
	}

	public int getContentCount() {
		return contentCount;
	}

	public int getAlbumsCount() {
		return albumsCount;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getBio() {
		return bio;
	}


	public String getImage() {
		return image;
	}


	public void setImage(String image) {
		this.image = image;
	}


	public double getRating() {
		return rating;
	}


	public void setRating(double rating) {
		this.rating = rating;
	}

	@Override
	public long getExpireAfterInHours() {
		return 24;
	}
	
}
