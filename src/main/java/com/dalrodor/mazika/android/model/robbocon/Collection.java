/*
 * A serializable base for the typed collections, holding a single list of items. Subclasses expose
 * it under type-specific names.
 */
package com.dalrodor.mazika.android.model.robbocon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Collection<T> implements Serializable{

	
    private static final long serialVersionUID = 8697608109258684665L;
	private List<T> itemList ;

	/**
	 * Starts each collection with an empty ArrayList so that getItemList is non-null by default.
	 */
	public Collection() {
		itemList = new ArrayList<T>();
	}
	
	/**
	 * Returns the live list rather than a copy, so callers add to and remove from the collection
	 * through it.
	 */
	public List<T> getItemList() {
		return itemList;
	}
	
	/**
	 * Replaces the list reference outright. ContentCollection makes this public through
	 * setContentList.
	 */
	protected void setItemList(List<T> items) {
		this.itemList = items;
	}
}
