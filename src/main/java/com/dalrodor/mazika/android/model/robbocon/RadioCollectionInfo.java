/*
 * A fixed collection descriptor whose id and category id are both "Radio", reporting an expiry of
 * 0 hours.
 */
package com.dalrodor.mazika.android.model.robbocon;

public class RadioCollectionInfo extends CollectionInfo {

	private static final long serialVersionUID = 4045485822511591991L;

	public RadioCollectionInfo() {
		super("Radio", "Radio");
	}

	@Override
	public long getExpireAfterInHours() {
		return 0; //dont' cache Radio Channel list
	}

}
