package com.dalrodor.mazika.android.model.premium;

import net.cysalix.android.common.helper.Utilities;

public enum BundleRenewalEnum {

	
	BUNDLE_RENEWAL_PERIODIC,
	BUNDLE_RENEWAL_ONE_TIME;
	
	/**
	 * Get the bundle renewal value from a string
	 * @param str String value
	 * @return Bundle renewal enum
	 */
	public static BundleRenewalEnum getBundleRenewalEnum(String str){
		// Matching ignores case. Any other text, or a string Utilities.isNullString rejects, falls
		// through to null, so callers must check for null.
		if(!Utilities.isNullString(str)){
			if(str.compareToIgnoreCase("PERIODIC")==0){
				return BUNDLE_RENEWAL_PERIODIC;
			}
			else if(str.compareToIgnoreCase("ONE_TIME")==0){
				return BUNDLE_RENEWAL_ONE_TIME;
			}
			
		}
		return null;
	}
}
