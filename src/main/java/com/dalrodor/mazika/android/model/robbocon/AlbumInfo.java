/*
 * Holds one album's catalogue data: its image, track count, rating, release year and artist list.
 * The category and album ids are kept by the inherited CollectionInfo part. The record reports a
 * 24-hour expiry, the same value that ArtistInfo and CategoryInfo report.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumInfo extends CollectionInfo implements Serializable {
	
    private static final long serialVersionUID = -4900975218721616058L;

	private ArrayList<ArtistInfo> artistList ;
	private String albumImage ;
    private int numberOfTracks ;
    private double rating ;
    private String releaseYear ;
	
    /**
     * The parameters arrive as catId then id, but they are passed to the superclass as id then
     * catId. That is the order ArtistInfo's constructor uses, so swapping the arguments at a call
     * site would mix up the two ids.
     */
    public AlbumInfo(String catId, String id) {
		super(id, catId);
        // The artist list starts out empty, so getArtistList returns a non-null list until
        // setArtistList replaces it.
        artistList = new ArrayList<ArtistInfo>() ;
	}


	public String getAlbumImage() {
    	return albumImage ;
    }

    public void setNumberOfTracks(int value) {
    	numberOfTracks = value ;
    }

    public int getNumberOfTracks() {
    	return numberOfTracks ;
    }

    public void setAlbumImage(String albumImage) {
    	this.albumImage = albumImage ;
    }

    public double getRating() {
    	return rating ;
    }

    public void setRating(double value) {
    	rating = value ;
    }

    public ArrayList<ArtistInfo> getArtistList() {
    	return artistList ;
    }

    public void setArtistList(ArrayList<ArtistInfo> value) {
    	this.artistList = value ;
    }


	/**
	 * A fixed 24-hour lifetime. Only RadioCollectionInfo reports 0 among the shown subclasses.
	 */
	@Override
	public long getExpireAfterInHours() {
		return 24;
	}


	public String getReleaseYear() {
		return releaseYear;
	}


	public void setReleaseYear(String releaseYear) {
		this.releaseYear = releaseYear;
	}
	

}
