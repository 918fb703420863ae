/*
 * Holds the id, HTML body and version of the terms as plain fields, each null until its setter is
 * called; the fixed serialVersionUID lets stored copies read back.
 */
package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * The latest terms and conditions the user has to accept.
 */
public class TermsAndConditions implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String htmlContent;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
