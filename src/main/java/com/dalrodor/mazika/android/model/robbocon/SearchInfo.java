/*
 * Groups search results into artist, song and album collections. Each collection is paired with a
 * total count kept as a string, and neither is checked against the other. The collections are
 * public fields with no accessors; the totals have getters and setters.
 */
package com.dalrodor.mazika.android.model.robbocon;

public class SearchInfo {
   public ArtistCollection artistsCollection;

   /**
    * Kept as text exactly as received, with package-private access. The other two totals follow
    * the same pattern.
    */
   String totalArtistsNumber;

    public String getTotalArtistsNumber() {
        return totalArtistsNumber;
    }

    public void setTotalArtistsNumber(String totalArtistsNumber) {
        this.totalArtistsNumber = totalArtistsNumber;
    }

    public String getTotalContentsNumber() {
        return totalContentsNumber;
    }

    public void setTotalContentsNumber(String totalContentsNumber) {
        this.totalContentsNumber = totalContentsNumber;
    }

    public String getTotalAlbumsNumber() {
        return totalAlbumsNumber;
    }

    public void setTotalAlbumsNumber(String totalAlbumsNumber) {
        this.totalAlbumsNumber = totalAlbumsNumber;
    }

    String totalContentsNumber;
   /**
    * Public and may be null until assigned. Nothing here initializes any of the three collections.
    */
   public ContentCollection contenetsCollection;


    String totalAlbumsNumber;
    public AlbumCollection albumsCollection;

}
