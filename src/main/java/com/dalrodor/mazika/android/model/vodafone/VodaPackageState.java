package com.dalrodor.mazika.android.model.vodafone;

import net.cysalix.android.common.helper.Utilities;

/**
 * State type of vodafone bundle service
 * 
 * 
 */
public enum VodaPackageState {
	PACKAGE_STATE_ACTIVE,
	PACKAGE_STATE_GRACE,
	PACKAGE_STATE_NULL;

	/**
	 * convert string state to VodaPackageState Enum
	 * 
	 * @param packageState
	 *            String state type of vodafone bundle service
	 * @return VodaPackageState Enum
	 */
	public static VodaPackageState getPackageState(String packageState) {
		if (!Utilities.isNullString(packageState)) {
			if (packageState.toLowerCase().compareToIgnoreCase("active") == 0)
				return PACKAGE_STATE_ACTIVE;
			else if (packageState.toLowerCase().compareToIgnoreCase("grace") == 0)
				return PACKAGE_STATE_GRACE;
		}
		// Only active and grace are recognised, in any case. Any other value, including strings
		// flagged by Utilities.isNullString, falls through to PACKAGE_STATE_NULL instead of null.
		return PACKAGE_STATE_NULL;
	}
}
