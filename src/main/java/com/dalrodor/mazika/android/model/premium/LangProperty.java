/*
 * Serializable holder of one localized text, a value stored under a key for one language, which
 * PremiumBundle looks up through LangPropertyManager.
 */
package com.dalrodor.mazika.android.model.premium;

import java.io.Serializable;

public class LangProperty implements Serializable {

	private static final long serialVersionUID = -4898859369324158596L;
	public long id;
	public String key;
	public String value;
	public String lang;
	
	public LangProperty(long id, String key, String value,String lang) {
		this.id = id;
		this.key = key;
		this.value = value;
		this.lang = lang;
	}
}
