/*
 * Provides key names for localized properties and a lookup that picks the best value for a key
 * from a list of LangProperty entries. The lookup scans the list once, preferring the user's
 * language, then English, then the first match.
 */
package com.dalrodor.mazika.android.controller.managers;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.model.premium.LangProperty;

import java.util.ArrayList;
import java.util.Iterator;

import net.cysalix.android.common.helper.Utilities;

public class LangPropertyManager {
	
	public static final String VODAFONE_IN_PAYG = "VODAFONE_IN_PAYG";
	
	public static final String ENRICH_WINDHUB_TEST_MSISDN = "ENRICH_WINDHUB_TEST_MSISDN";
	public static final String ENRICH_WINDHUB_URL = "ENRICH_WINDHUB_URL";
	public static final String ENRICH_WINDHUB_HEADER = "ENRICH_WINDHUB_HEADER";
	
	public static final String BUNDLES_AGREEMENT = "BUNDLES_AGREEMENT";
	public static final String BUNDLE_NAME = "BUNDLE_NAME";
	public static final String BUNDLE_DESC = "BUNDLE_DESC";
	public static final String BUNDLE_BUY_BUTTON_NAME = "BUNDLE_BUY_BUTTON_NAME";
	public static final String BUNDLE_MOB_VERIF_TOP_DESC = "BUNDLE_MOB_VERIF_TOP_DESC";
	public static final String BUNDLE_MOB_VERIF_BOTTOM_DESC = "BUNDLE_MOB_VERIF_BOTTOM_DESC";
	
	//a helper method to get property from the List of properties
	//based on user Language ( if exists )
	//or English, or else the first other language found
	//or null if does not exist
	public static String getLangPropertyValue(String propertyKey, ArrayList<LangProperty> langProperty) {
		
		String value = null;
		String userLanguage = Engine.getAppConfiguration().getLanguage();
		String englishLanguage = "en";
		if(!Utilities.isNullString(propertyKey) && langProperty != null ) {
			Iterator<LangProperty> langPropertyIterator = langProperty.iterator();
			while(langPropertyIterator.hasNext()) {
				LangProperty langProp = langPropertyIterator.next();
				// Example with user language "de" and entries fr, en, de for the key: fr fills
				// value, en replaces it, de returns at once. With user language "it" the result is
				// the en value. If en came first, a later fr match would not replace it, because
				// value is already set.
				if(propertyKey.equals(langProp.key) && userLanguage.equals(langProp.lang))
					return langProp.value;
				else if(propertyKey.equals(langProp.key) && value == null) 
					value = langProp.value;
				else if(propertyKey.equals(langProp.key) && englishLanguage.equals(langProp.lang))
					value = langProp.value;
			}
		}
		
		// Null when the key is null or empty as judged by isNullString, the list is null, or no
		// entry has the key.
		return value;
	}
}
