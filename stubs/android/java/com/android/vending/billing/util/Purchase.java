// Stand-in for the in-app billing helper class com.android.vending.billing.util.Purchase.
package com.android.vending.billing.util;

/**
 * A completed purchase of one product.
 */
public class Purchase {

	private final String packageName;
	private final String sku;
	private final String token;

	Purchase(String packageName, String sku, String token) {
		this.packageName = packageName;
		this.sku = sku;
		this.token = token;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + packageName + " " + sku + " token " + token;
	}
}
