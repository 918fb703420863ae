/*
 * Holds one page of social info returned by a paged request: the total count, a sync date string,
 * the page's items and the items newly inserted. Both lists start empty, and the setters keep the
 * caller's list reference rather than copying it.
 */
package com.dalrodor.mazika.android.model;

import java.util.ArrayList;
import java.util.List;

public class PaginationResult {
	
	private int total;
	private String syncDate;
	private List<SocialInfo> items = new ArrayList<SocialInfo>();
	
	/**
	 * Items newly inserted into social informations.
	 */
	private List<SocialInfo> insertedItems = new ArrayList<SocialInfo>();
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public String getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public List<SocialInfo> getItems() {
		return items;
	}

	public void setItems(List<SocialInfo> items) {
		this.items = items;
	}

	public List<SocialInfo> getInsertedItems() {
		return insertedItems;
	}

	public void setInsertedItems(List<SocialInfo> insertedItems) {
		this.insertedItems = insertedItems;
	}
}
