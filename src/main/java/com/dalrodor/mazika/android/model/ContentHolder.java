package com.dalrodor.mazika.android.model;

import com.dalrodor.mazika.android.model.robbocon.Content;

/**
 * An item that refers to a content by its code and carries the Content once it is loaded.
 */
public interface ContentHolder {

	/**
	 * @return the content code (Content.getCode()) of the referred song
	 */
	public String getContentCode();

	/**
	 * @return the loaded content, or null when it still has to be downloaded
	 */
	public Content getContent();

	public void setContent(Content content);
}
