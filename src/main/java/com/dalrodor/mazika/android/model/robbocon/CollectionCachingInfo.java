/*
 * Describes one cacheable collection request: the Collection subclass expected, the CollectionInfo
 * identifying it, an expiry in hours, and string-keyed extras. generateUniqueFilename combines
 * these into a name that distinguishes requests. Only the extras' keys count toward that name, not
 * their values.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class CollectionCachingInfo implements Serializable {
    
    private static final long serialVersionUID = -718253864764191993L;
    
    /**
     * An extras key. Adding it changes the generated file name, which keeps such a request apart
     * from the same collection without it.
     */
    public static final String EXTRA_KEY_IS_TOP_TRACK = "topTracks" ;

    private Class<? extends Collection<?>> collectionType ;
    private CollectionInfo collectionInfo ;
    /**
     * Set only through the constructor or setter. It is independent of
     * CollectionInfo.getExpireAfterInHours.
     */
    private int expireAfterHours ;
    private HashMap<String, Object> extras ;

    /**
     * Defaults the expiry to 0 hours.
     */
    public CollectionCachingInfo(Class<? extends Collection<?>> collectionType, CollectionInfo collectionInfo) {
        this(collectionType,collectionInfo,0);
    }
    public CollectionCachingInfo(Class<? extends Collection<?>> collectionType, CollectionInfo collectionInfo, int expireAfterHrs) {
        this.collectionType = collectionType ;
        this.collectionInfo =collectionInfo ;
        this.expireAfterHours = expireAfterHrs ;
        // Extras start empty, so a fresh instance's file name ends with a bare underscore.
        extras = new HashMap<String, Object>();
    }

    public Class<? extends Collection<?>> getCollectionType() {
        return collectionType;
    }
    public void setCollectionType(Class<? extends Collection<?>> collectionType) {
        this.collectionType = collectionType;
    }
    public CollectionInfo getCollectionInfo() {
        return collectionInfo;
    }
    public void setCollectionInfo(CollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    /**
     * Joins the collection class's simple name, catId, id and every extras key, in the map's
     * iteration order with no separator between keys. Values are ignored. For example,
     * ContentCollection with catId "c1", id "a9" and a "topTracks" extra gives
     * "ContentCollection_c1_a9_topTracks"; with no extras it gives "ContentCollection_c1_a9_".
     */
    public String generateUniqueFilename() {
        Iterator<String> keys = extras.keySet().iterator();
        StringBuffer extrasString = new StringBuffer() ;

        while(keys.hasNext()) {
            extrasString.append(keys.next()) ;
        }

        return collectionType.getSimpleName()+"_"+collectionInfo.getCatId()+"_"+collectionInfo.getId()+"_"+extrasString.toString() ;
        
    }


    public void setExpireAfterInHours(int expire) {
        expireAfterHours = expire ;
    }


    public int getExpireAfterInHours() {
        return expireAfterHours;
    }
    public HashMap<String, Object> getExtras() {
        return extras;
    }
    /**
     * Replaces the map, and with it the keys that feed generateUniqueFilename.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }


}
