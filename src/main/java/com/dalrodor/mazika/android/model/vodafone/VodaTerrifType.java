package com.dalrodor.mazika.android.model.vodafone;

import net.cysalix.android.common.helper.Utilities;

/**
 * terrif vodafone
 * 
 * 
 */

public enum VodaTerrifType {
	TERRIF_PAY_AS_GO,
	TERRIF_DAILY,
	TERRIF_MONTHLY,
	TERRIF_NULL;

	/**
	 * convert string terrif to VodaTerrifType Enum
	 * 
	 * @param terrif
	 *            String terrif type of vodafone bundle service
	 * @return VodaTerrifType Enum
	 */
	public static VodaTerrifType getTerifType(String terrif) {
		// Only daily, monthly and payasyougo are recognised, in any case. Spellings such as
		// pay_as_you_go miss the match and end up as TERRIF_NULL below, like flagged strings.
		if (!Utilities.isNullString(terrif)) {
			if (terrif.toLowerCase().compareToIgnoreCase("daily") == 0)
				return TERRIF_DAILY;
			else if (terrif.toLowerCase().compareToIgnoreCase("monthly") == 0)
				return TERRIF_MONTHLY;
			else if (terrif.toLowerCase().compareToIgnoreCase("payasyougo") == 0)
				return TERRIF_PAY_AS_GO;
		}
		return TERRIF_NULL;
	}
}
