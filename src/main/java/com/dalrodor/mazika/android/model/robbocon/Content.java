/*
 * A single song entry: name, code, genre, album, artist, rating, insertion date, preview URL and
 * purchasable variants. Variants are kept in a map keyed by DistinctType's type-id constants.
 * Duration comes from the full-track variant. Ringback tone offers are kept as RBTInfo entries and
 * checked for validity before use. Entries sort by name.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Content implements Serializable, Comparable<Content> {
    
    private static final long serialVersionUID = -8141698697711871011L;
    private String code ;
	private String name ;
    private String genre ;
	private AlbumInfo album ;
	private ArtistInfo artist ;
    /**
     * Keyed by DistinctType.TYPE_ID_FULL_TRACK or TYPE_ID_CALL_TONE. The two type getters below
     * look up only those keys.
     */
    private HashMap<String, DistinctType> distinctTypes ;
    /**
     * Filled through addRBTInfo. Entries may be invalid, so readers test isValidRbt.
     */
    private List<RBTInfo> rbtList ;
    private Double rate ;
    private Date insertionDate ;
    private String previewUrl ;
    /**
     * Transient, so it is not serialized and reads back as null after deserialization.
     */
    private transient String streamingError ;

    /**
     * Creates an empty variant map and an empty tone list, so lookups and addRBTInfo work before
     * any setter is called.
     */
    public Content() {
        distinctTypes = new HashMap<String, DistinctType>() ;
        rbtList = new ArrayList<RBTInfo>() ;
    }
    public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public AlbumInfo getAlbum() {
		return album;
	}
	public void setAlbum(AlbumInfo album) {
		this.album = album;
	}
	public ArtistInfo getArtist() {
		return artist;
	}
	public void setArtist(ArtistInfo artist) {
		this.artist = artist;
	}
	public Double getRate() {
		return rate;
	}
	public void setRate(Double rate) {
		this.rate = rate;
	}
	public Date getInsertionDate() {
		return insertionDate;
	}
	public void setInsertionDate(Date insertionDate) {
		this.insertionDate = insertionDate;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
    public void setPreviewUrl(String previrwUrl) {
        this.previewUrl = previrwUrl ;
    }
	public String getPreviewUrl() {
		return previewUrl;
	}
    /**
     * Falls back to "0:0" when there is no full-track variant. That differs from DistinctType's
     * padded form, which gives "00:00" for zero seconds and "03:05" for 185.
     */
    public String getDurationString() {
        return  getFullTrackDistinctType() != null ? getFullTrackDistinctType().getDurationString() : "0:0";
    }
    /**
     * Returns 0 when the full-track variant is missing, matching the string fallback above.
     */
    public long getDurationSeconds() {
        return getFullTrackDistinctType() != null ? getFullTrackDistinctType().getDurationInSeconds() : 0;
    }
    public void setDistinctTypes(HashMap<String, DistinctType> distinctTypes) {
        this.distinctTypes = distinctTypes;
    }
    /**
     * Returns null when no variant is stored under the full-track key. The duration methods rely
     * on that null check.
     */
    public DistinctType getFullTrackDistinctType() {
        return distinctTypes.get(DistinctType.TYPE_ID_FULL_TRACK);
    }
    public DistinctType getRBTDistinctType() {
        return distinctTypes.get(DistinctType.TYPE_ID_CALL_TONE);
    }
    /**
     * Arguments pass straight through in code, value, price order to the RBTInfo constructor.
     * Nothing is validated here, so empty codes or values can be stored.
     */
    public void addRBTInfo(String shortCode , String value , String price) {
        rbtList.add(new RBTInfo(shortCode, value, price));
    }
    /**
     * Returns the first valid tone in insertion order, or null when the list is empty or every
     * entry fails isValidRbt.
     */
    public RBTInfo getValidRbt() {
        for(RBTInfo rbt : rbtList) {
            if(rbt.isValidRbt()) {
                return rbt ;
            }
        }

        return null ;
    }
    /**
     * Uses the same test as getValidRbt but also tolerates a null list. With a non-null list it
     * agrees with getValidRbt() != null.
     */
    public boolean hasRBT() {
        boolean retval = false ;

        if(rbtList!=null) {
            for(RBTInfo rbt : rbtList) {
                if(rbt.isValidRbt()) {
                    retval = true ;
                    break ;
                }
            }
        }

        return retval ;
    }
    /**
     * Orders by name using String.compareTo, which is case-sensitive, so "Zed" sorts before "abc".
     * A null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Content another) {
        return getName().compareTo(another.getName());
    }
    
    /**
     * Builds a per-song file name independent of CollectionCachingInfo. For example, id "123"
     * gives "song_123.dat".
     */
    public static String generateUniqueFilename(String contentId) {
        return "song_"+contentId+".dat" ;
    }
	public String getStreamingError() {
		return streamingError;
	}
	public void setStreamingError(String streamingError) {
		this.streamingError = streamingError;
	}

}
