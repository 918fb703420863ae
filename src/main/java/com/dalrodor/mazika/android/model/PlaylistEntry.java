package com.dalrodor.mazika.android.model;

import java.io.Serializable;

import com.dalrodor.mazika.android.model.robbocon.Content;

/**
 * A song of a playlist: the content code, its position and the server's entry id (null until the
 * server has stored it).
 */
public class PlaylistEntry implements Serializable, Comparable<PlaylistEntry>, ContentHolder {

	private static final long serialVersionUID = 1L;

	private String id;
	private String contentId;
	int entryOrder;
	private Content content;

	public PlaylistEntry(String contentId) {
		this.contentId = contentId;
	}

	public PlaylistEntry(String contentId, int entryOrder) {
		this.contentId = contentId;
		this.entryOrder = entryOrder;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the content code; an entry made without one gives the code of its Content
	 */
	public String getContentId() {
		if (contentId == null && content != null) {
			return content.getCode();
		}
		return contentId;
	}

	@Override
	public String getContentCode() {
		return getContentId();
	}

	public int getEntryOrder() {
		return entryOrder;
	}

	public void setEntryOrder(int entryOrder) {
		this.entryOrder = entryOrder;
	}

	@Override
	public Content getContent() {
		return content;
	}

	@Override
	public void setContent(Content content) {
		this.content = content;
	}

	@Override
	public int compareTo(PlaylistEntry another) {
		return entryOrder < another.entryOrder ? -1 : (entryOrder == another.entryOrder ? 0 : 1);
	}
}
