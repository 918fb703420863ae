package com.dalrodor.mazika.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.dalrodor.mazika.android.model.premium.LangProperty;

/**
 * The operator service the app runs under, as sent in the server configuration.
 */
public class MazikaService implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private boolean active;
	private String serviceCode;
	private boolean subscriptionRequired;
	private ArrayList<LangProperty> langProperties;

	public MazikaService(String id, String name, boolean active, String serviceCode,
			boolean subscriptionRequired, ArrayList<LangProperty> langProperties) {
		this.id = id;
		this.name = name;
		this.active = active;
		this.serviceCode = serviceCode;
		this.subscriptionRequired = subscriptionRequired;
		this.langProperties = langProperties;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the service's key/value settings, or null when it has none
	 */
	public ArrayList<LangProperty> getLangProperties() {
		return langProperties;
	}

	/**
	 * @return true for the Italian Wind service, whose service code names WIND (as the
	 *         configuration theme "ITALY_WIND" does)
	 */
	public boolean isWind() {
		return serviceCode != null && serviceCode.toUpperCase().contains("WIND");
	}
}
