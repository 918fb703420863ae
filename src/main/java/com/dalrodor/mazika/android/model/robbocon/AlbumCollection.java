/*
 * A typed collection of album entries that returns the inherited item list through an album-named
 * accessor.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.util.List;

public class AlbumCollection extends Collection<AlbumInfo> {
    private static final long serialVersionUID = 5594973182268370233L;

    public List<AlbumInfo> getAlbumList() {
        return super.getItemList();
    }
}
