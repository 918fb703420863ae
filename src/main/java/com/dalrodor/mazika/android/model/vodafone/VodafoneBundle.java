/*
 * Bundles a mobile number with its tariff type, package state and package kind as enum values,
 * plus a next-renewal time held as a long. The constructor sets every field and the class offers
 * only getters, no setters. Serializable lets instances go through Java serialization.
 */
package com.dalrodor.mazika.android.model.vodafone;

import java.io.Serializable;

/**
 * represent vofadone bundle service
 * 
 * 
 */
public class VodafoneBundle implements Serializable {

	String mobileNumber;
	VodaTerrifType vodaTerrifType;
	VodaPackageState packageState;
	VodaPackage vodaPackage;
	long nextRenewDate;

	public VodafoneBundle(String mobileNumber, VodaTerrifType vodaTerrifType,
			VodaPackageState packageState, VodaPackage vodaPackage,
			long nextRenewDate) {
		this.mobileNumber = mobileNumber;
		this.vodaTerrifType = vodaTerrifType;
		this.packageState = packageState;
		this.vodaPackage = vodaPackage;
		this.nextRenewDate = nextRenewDate;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public VodaTerrifType getVodaTerrifType() {
		return vodaTerrifType;
	}

	public VodaPackageState getPackageState() {
		return packageState;
	}

	public VodaPackage getVodaPackage() {
		return vodaPackage;
	}

	public long getNextRenewDate() {
		return nextRenewDate;
	}
}
