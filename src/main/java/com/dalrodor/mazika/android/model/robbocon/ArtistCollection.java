/*
 * A typed collection of artist entries that returns the inherited item list through an
 * artist-named accessor.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.util.List;

public class ArtistCollection extends Collection<ArtistInfo> {
    private static final long serialVersionUID = -2051662509252824281L;

	public List<ArtistInfo> getArtistList() {
		return super.getItemList();
	}
}
