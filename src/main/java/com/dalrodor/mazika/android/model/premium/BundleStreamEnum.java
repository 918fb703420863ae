package com.dalrodor.mazika.android.model.premium;

import net.cysalix.android.common.helper.Utilities;

public enum BundleStreamEnum {

	
	BUNDLE_STREAM_COUNT,
	BUNDLE_STREAM_TIME;
	
	/**
	 * Get the bundle stream value from a string
	 * @param str String value
	 * @return Bundle stream enum
	 */
	public static BundleStreamEnum getBundleStreamEnum(String str){
		// Matching ignores case. Unknown text, or a string Utilities.isNullString rejects, returns
		// null, so callers must handle null.
		if(!Utilities.isNullString(str)){
			if(str.compareToIgnoreCase("COUNT")==0){
				return BUNDLE_STREAM_COUNT;
			}
			else if(str.compareToIgnoreCase("TIME")==0){
				return BUNDLE_STREAM_TIME;
			}
			
		}
		return null;
	}
}
