/*
 * Holds one payment option for a bundle as public strings and classifies it by the text in
 * bundleProductInfoEnum. Each is-method first rejects values that Utilities.isNullString flags,
 * then compares the rest case-insensitively against fixed tokens. PremiumBundle relies on these
 * methods to branch on the payment kind without reading the raw field.
 */
package com.dalrodor.mazika.android.model.premium;

import java.io.Serializable;

import net.cysalix.android.common.helper.Utilities;

public class BundlePayment implements Serializable{
	
	public String id;
	/**
	 * This is free-form text rather than an enum. Every payment-kind check below reads only this
	 * field, so a value that matches none of the tokens makes all of them return false.
	 */
	public String bundleProductInfoEnum;
	public String mcc;
	public String mnc;
	public String smsPortalPhoneNumber;
	public String smsBody;
	public String smsCode;
	public String productID;
	public String productType;
	public String shortCodes;
	public String activationBody;
	public String deactivationBody;
	public String mtservtype;
	public String transactionId;
	public String productCatalogName;

	public BundlePayment(String id, String bundleProductInfoEnum, String mcc,
			String mnc, String smsPortalPhoneNumber, String smsBody,
			String smsCode, String productID, String productType,
			String shortCodes, String activationBody, String deactivationBody,
			String mtservtype, String transactionId, String productCatalogName) {
		super();
		this.id = id;
		this.bundleProductInfoEnum = bundleProductInfoEnum;
		this.mcc = mcc;
		this.mnc = mnc;
		this.smsPortalPhoneNumber = smsPortalPhoneNumber;
		this.smsBody = smsBody;
		this.smsCode = smsCode;
		this.productID = productID;
		this.productType = productType;
		this.shortCodes = shortCodes;
		this.activationBody = activationBody;
		this.deactivationBody = deactivationBody;
		this.mtservtype = mtservtype;
		this.transactionId = transactionId;
		this.productCatalogName = productCatalogName;
	}
	
	/**
	 * PremiumBundle.getClientProductID returns this value in place of its own clientProductID
	 * whenever it passes the isNullString check.
	 */
	public String getProductID() {
		return productID;
	}

	public boolean isSmsPayment(){
		// compareToIgnoreCase(...)==0 is case-insensitive equality, so "sms_portal" matches as
		// well as "SMS_PORTAL".
		return !Utilities.isNullString(bundleProductInfoEnum) && bundleProductInfoEnum.compareToIgnoreCase("SMS_PORTAL")==0;
	}
	
	public boolean isInAppPayment(){
		return !Utilities.isNullString(bundleProductInfoEnum) && bundleProductInfoEnum.compareToIgnoreCase("ANDROID_IN_APP_PURCHASE")==0;
	}
	
	public boolean isDirectBillingPayment(){
		// Because && binds tighter than ||, the last call sits outside the guarded group, but it
		// runs its own null-string check. The result is true for any of four tokens:
		// SMS_DIRECT_PORTAL, SMS_ARPU_PORTAL, T_PAY_DIRECT_PAYMENT_PORTAL or
		// T_PAY_MOBILE_PAYMENT_PORTAL.
		return !Utilities.isNullString(bundleProductInfoEnum) && 
				(bundleProductInfoEnum.compareToIgnoreCase("SMS_DIRECT_PORTAL")==0 || 
				bundleProductInfoEnum.compareToIgnoreCase("SMS_ARPU_PORTAL")==0 || 
				isDirectTPayBillingPayment()) || isDirectTPayMobileBillingPayment();
	}
	
	public boolean isDirectTPayBillingPayment(){
		return !Utilities.isNullString(bundleProductInfoEnum) && bundleProductInfoEnum.compareToIgnoreCase("T_PAY_DIRECT_PAYMENT_PORTAL")==0;
	}
	
	public boolean isDirectTPayMobileBillingPayment(){
		return !Utilities.isNullString(bundleProductInfoEnum) && bundleProductInfoEnum.compareToIgnoreCase("T_PAY_MOBILE_PAYMENT_PORTAL")==0;
	}
}
