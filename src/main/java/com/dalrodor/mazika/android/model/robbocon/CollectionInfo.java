package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;

/**
 * Identifies a collection of the content API: its id, the category id it is requested under and
 * its display name. Subclasses tell how long the collection may stay cached.
 */
public abstract class CollectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String catId;
	private String name;

	public CollectionInfo() {}

	public CollectionInfo(String id, String catId) {
		this.id = id;
		this.catId = catId;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the category id sent as catid to the content API
	 */
	public String getCatId() {
		return catId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract long getExpireAfterInHours();
}
