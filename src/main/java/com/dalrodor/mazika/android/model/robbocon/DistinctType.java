/*
 * Describes one purchasable variant of a song: id, names, price, download and sample URLs, and
 * duration. The two type-id constants are the keys Content uses to find a variant. Download and
 * streaming URLs are both derived from one stored base URL.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;

public class DistinctType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These strings are the map keys Content.getFullTrackDistinctType and getRBTDistinctType look
     * up. Changing them breaks those lookups.
     */
    public final static String TYPE_ID_FULL_TRACK = "24" ;
    public final static String TYPE_ID_CALL_TONE = "25" ;
    
    private int mId;
    private String mName;
    private String mArabicName ;

    private double mPrice;
    /**
     * The stored base. Neither URL getter returns it unchanged.
     */
    private String mDownloadURL;
    private String mSampleURL;
    /**
     * Drives both the duration getter and the formatted string. It defaults to 0.
     */
    private long durationInSeconds ;
    
    /**
     * Gets the id
     */
    public int getId() {
        return mId;
    }
    
    /**
     * Sets the id
     */
    public void setId(int id) {
        mId = id;
    }
    
    /**
     * Gets the name
     */
    public String getName() {
        return mName;
    }
    
    /**
     * Sets the name
     */
    public void setName(String name) {
        mName = name;
    }

    public String getArabicName() {
        return mArabicName;
    }
    public void setArabicName(String arabicName) {
        mArabicName = arabicName;
    }

    /**
     * Gets the price
     */
    public double getPrice() {
        return mPrice;
    }
    
    /**
     * Sets the price
     */
    public void setPrice(double price) {
        mPrice = price;
    }
    
    /**
     * Gets the downloadURL
     */
    public String getDownloadURL() {
        // Appends the os and streaming=0 parameters to the stored base each time it is called. If
        // the base was never set, Java string concatenation yields text starting with "null".
        return mDownloadURL+ "&os=android&streaming=0" ;
    }

    /**
     * Returns the downloadURL with the streaming flag set
     */
    public String getStreamingURL() {
        // The same base with streaming=1, so download and streaming URLs differ only in that flag.
        return mDownloadURL+ "&os=android&streaming=1" ;
    }

    /**
     * Sets the downloadURL
     */
    public void setDownloadURL(String downloadURL) {
        mDownloadURL = downloadURL;
    }
    
    /**
     * Gets the sampleURL
     */
    public String getSampleURL() {
        return mSampleURL;
    }
    
    /**
     * Sets the sampleURL
     */
    public void setSampleURL(String sampleURL) {
        mSampleURL = sampleURL;
    }

	public long getDurationInSeconds() {
		return durationInSeconds;
	}

	public void setDurationInSeconds(long durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}
	
	/**
	 * Formats as minutes and seconds, each padded to two digits. Minutes are not wrapped into
	 * hours, so 185 gives "03:05" and 3725 gives "62:05".
	 */
	public String getDurationString() {
		return String.format("%02d:%02d", durationInSeconds/60, durationInSeconds%60) ;  
	}
}
