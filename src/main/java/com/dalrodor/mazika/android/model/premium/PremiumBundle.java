/*
 * Describes a purchasable bundle: its stream and download allowances, validity, renewal kind,
 * prices, an optional BundlePayment and its localized texts. The display name and description come
 * first from langProperties through LangPropertyManager and fall back to the plain fields. The
 * product ID and each payment-kind check delegate to the attached BundlePayment, giving a fallback
 * or false when there is none. The other members are plain getters and setters over
 * package-private fields.
 */
package com.dalrodor.mazika.android.model.premium;

import com.dalrodor.mazika.android.controller.managers.LangPropertyManager;

import java.io.Serializable;
import java.util.ArrayList;

import net.cysalix.android.common.helper.Utilities;

public class PremiumBundle implements Serializable {

	private static final long serialVersionUID = 4793526038576353062L;
	
	long id;
	String name;
	String description;
	/**
	 * This is the stream allowance. isStreamingUnlimited treats any value of zero or below as
	 * unlimited.
	 */
	long numStream;
	BundleStreamEnum bundleStreamEnum;
	/**
	 * This is the download allowance. Only exactly -1 counts as unlimited, so 0 here is not
	 * treated as unlimited.
	 */
	long numDownload;
	boolean isAllowPayPerDownload;
	boolean autorenew;
	long bundleValidity;
	BundleRenewalEnum bundleRenewal;
	int currency;
	double bundlePrice;
	int bundlePriceWebDiscount;
	int bundleDownloadPrice;
	boolean isActiveBundle;
	String clientProductID;
	/**
	 * May be null. Each payment check and getClientProductID tests for null before calling into
	 * it.
	 */
	public BundlePayment payment;
	/**
	 * getName and getDescription pass this list as is to LangPropertyManager.
	 */
	public ArrayList<LangProperty> langProperties;

	public PremiumBundle(long id, String name, String description,
			long numStream, BundleStreamEnum bundleStreamEnum, long numDownload,
			boolean isAllowPayPerDownload, boolean autorenew,
			long bundleValidity, BundleRenewalEnum bundleRenewal, int currency,
			double bundlePrice, int bundlePriceWebDiscount, int bundleDownloadPrice,
			boolean isActiveBundle, String clientProductID,BundlePayment payment,ArrayList<LangProperty> langProperties) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.numStream = numStream;
		this.bundleStreamEnum = bundleStreamEnum;
		this.numDownload = numDownload;
		this.isAllowPayPerDownload = isAllowPayPerDownload;
		this.autorenew = autorenew;
		this.bundleValidity = bundleValidity;
		this.bundleRenewal = bundleRenewal;
		this.currency = currency;
		this.bundlePrice = bundlePrice;
		this.bundlePriceWebDiscount = bundlePriceWebDiscount;
		this.bundleDownloadPrice = bundleDownloadPrice;
		this.isActiveBundle = isActiveBundle;
		this.clientProductID = clientProductID;
		this.payment = payment;
		this.langProperties = langProperties;
	}
	
	/**
	 * Check if the bundle is a free bundle
	 * @return True if free, false if not
	 */
	public boolean isFree(){
		// Reads through the getter, so a price of 0.0 or any negative value counts as free, and
		// 0.5 does not.
		return getBundlePrice()<=0;
	}
	
	/**
	 * Check if the bundle has unlimited downloads
	 * @return True if unlimited, false if not
	 */
	public boolean isDownloadsUnlimited(){
		// Example: numDownload -1 gives true, while 0 or 10 gives false.
		return numDownload==-1;
	}
	
	/**
	 * Check if the bundle has unlimited streaming
	 * @return True if unlimited, false if not
	 */
	public boolean isStreamingUnlimited(){
		// Unlike downloads, both 0 and -1 give true here, while 5 gives false.
		return numStream<=0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		// Looks up the "BUNDLE_NAME" key among the localized properties. When
		// Utilities.isNullString flags the result, the stored name is used instead, so a value set
		// with setName only shows when there is no usable localized entry.
		String handledName = LangPropertyManager.getLangPropertyValue("BUNDLE_NAME", langProperties);
		if(Utilities.isNullString(handledName))
			handledName = name;
		return handledName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		// Same fallback as getName, keyed on "BUNDLE_DESC" and falling back to the stored
		// description.
		String handledDesc = LangPropertyManager.getLangPropertyValue("BUNDLE_DESC", langProperties);
		if(Utilities.isNullString(handledDesc))
			handledDesc = description;
		return handledDesc;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getNumStream() {
		return numStream;
	}

	public void setNumStream(long numStream) {
		this.numStream = numStream;
	}

	public BundleStreamEnum getBundleStreamEnum() {
		return bundleStreamEnum;
	}

	public void setBundleStreamEnum(BundleStreamEnum bundleStreamEnum) {
		this.bundleStreamEnum = bundleStreamEnum;
	}

	public long getNumDownload() {
		return numDownload;
	}

	public void setNumDownload(long numDownload) {
		this.numDownload = numDownload;
	}

	public boolean isAllowPayPerDownload() {
		return isAllowPayPerDownload;
	}

	public void setAllowPayPerDownload(boolean isAllowPayPerDownload) {
		this.isAllowPayPerDownload = isAllowPayPerDownload;
	}

	public void setAutorenew(boolean autorenew) {
		this.autorenew = autorenew;
	}

	public boolean isAutorenew() {
		return autorenew;
	}

	public long getBundleValidity() {
		return bundleValidity;
	}

	public void setBundleValidity(long bundleValidity) {
		this.bundleValidity = bundleValidity;
	}

	public BundleRenewalEnum getBundleRenewal() {
		return bundleRenewal;
	}

	public void setBundleRenewal(BundleRenewalEnum bundleRenewal) {
		this.bundleRenewal = bundleRenewal;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public double getBundlePrice() {
		return bundlePrice;
	}

	public void setBundlePrice(double bundlePrice) {
		this.bundlePrice = bundlePrice;
	}

	public int getBundlePriceWebDiscount() {
		return bundlePriceWebDiscount;
	}

	public void setBundlePriceWebDiscount(int bundlePriceWebDiscount) {
		this.bundlePriceWebDiscount = bundlePriceWebDiscount;
	}

	public int getBundleDownloadPrice() {
		return bundleDownloadPrice;
	}

	public void setBundleDownloadPrice(int bundleDownloadPrice) {
		this.bundleDownloadPrice = bundleDownloadPrice;
	}

	public boolean isActiveBundle() {
		return isActiveBundle;
	}

	public void setActiveBundle(boolean isActiveBundle) {
		this.isActiveBundle = isActiveBundle;
	}

	public String getClientProductID() {
		// The payment's productID wins when a payment exists and its ID passes the isNullString
		// check. Otherwise the stored clientProductID is returned, so setClientProductID has no
		// visible effect while the payment carries its own ID.
		String productID = payment!=null && !Utilities.isNullString(payment.getProductID()) ? payment.getProductID() : clientProductID;
		
		return productID;
	}

	public void setClientProductID(String clientProductID) {
		this.clientProductID = clientProductID;
	}
	
	public boolean isSmsPayment(){
		// Returns false when no payment is attached. The same null guard comes first in each
		// payment-kind check below.
		return payment!=null && payment.isSmsPayment();
	}
	
	public boolean isInAppPayment(){
		return payment!=null && payment.isInAppPayment();
	}
	
	public boolean isDirectBilling(){
		// Also true for both T_PAY kinds, because BundlePayment.isDirectBillingPayment accepts
		// their tokens.
		return payment!=null && payment.isDirectBillingPayment();
	}
	public boolean isDirectTPayBillingPayment(){
		return payment!=null && payment.isDirectTPayBillingPayment();
	}
	public boolean isDirectTPayMobileBillingPayment(){
		return payment!=null && payment.isDirectTPayMobileBillingPayment();
	}
}
