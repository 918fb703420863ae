/*
 * A fixed collection descriptor whose id and category id are both "Home", reporting a 24-hour
 * expiry.
 */
package com.dalrodor.mazika.android.model.robbocon;

public class HomeCollectionInfo extends CollectionInfo {

	private static final long serialVersionUID = 2347905049974722106L;

	public HomeCollectionInfo() {
		super("Home", "Home");
	}

	@Override
	public long getExpireAfterInHours() {
		return 24;
	}

}
