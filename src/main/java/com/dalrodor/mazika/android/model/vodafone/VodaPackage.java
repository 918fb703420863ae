package com.dalrodor.mazika.android.model.vodafone;

import net.cysalix.android.common.helper.Utilities;

/**
 * package type for vodafone services
 * 
 * 
 */
public enum VodaPackage {
	PACKAGE_YOUTH,
	PACKAGE_NOT_YOUTH;

	/**
	 * convert string package to VodaPackage Enum
	 * 
	 * @param vodaPackage
	 *            String package type of vodafone bundle service
	 * @return VodaPackage Enum
	 */
	public static VodaPackage getPackage(String vodaPackage) {
		// Case is ignored. Any value but youth gives PACKAGE_NOT_YOUTH, including strings that
		// Utilities.isNullString flags, so the result is never null.
		if (!Utilities.isNullString(vodaPackage)
				&& (vodaPackage.toLowerCase().compareToIgnoreCase("youth") == 0))
			return PACKAGE_YOUTH;
		else
			return PACKAGE_NOT_YOUTH;
	}
}
