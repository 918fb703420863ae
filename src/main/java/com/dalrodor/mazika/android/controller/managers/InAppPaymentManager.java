/*
 * Holds one IabHelper for in-app purchases behind a lazily created single instance. getInstance
 * keeps the activity from its first call and returns that same instance afterwards, whatever
 * activity is passed, until dispose clears it. setup must run before purchaseItem, which does
 * nothing while the helper is null; the setup result is only logged. dispose releases the helper
 * and drops the instance, so the next getInstance builds a fresh one.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.mazika.config.AppsConfig;

import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class InAppPaymentManager {

	public static final String TAG_IN_APP_PURCHASE = "TAG_IN_APP_PURCHASE";
	
	private static InAppPaymentManager _instance = null;
	
	private Activity activity;
	
	private IabHelper iabHelper;
	
	private InAppPaymentManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Get the instance of InAppPayment Manager
	 * 
	 * @param activity
	 * @return InAppPaymentManager
	 */
	public static InAppPaymentManager getInstance(Activity activity) {
		// A non-null instance is returned as is; the activity argument is used only when creating.
		if (_instance != null)
			return _instance;
		_instance = new InAppPaymentManager(activity);
		return _instance;
	}
	
	// Configured key, falling back to the built-in one when none is set
	private static final String base64EncodedPublicKey = (!Utilities.isNullString(AppsConfig.INAPP_BASE46_KEY))
			? AppsConfig.INAPP_BASE46_KEY
			: "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgN3LwImAUpxYEJOoRe3Pp45RLreA9ssWx8cPio+GDyawOGEOL9KbCJHr+Elu/h++/0i4BEbsw0suNIusU7SgLyl5xGUHNt9xnjV8QoZCAZ4p5j0kqCgTvLCoetOB2l4hBSENdc842VLU9M4ie1h6uXrgHpEauLEkYGhN+Zc5feS6NXCU1S1huF7vf490Mu4hYENI16QbnwWIx34GK4qiR3Elw1Di6owiY/4d2O4kleyksWrkQ+Pxagy2zyadgIPy8RMXynuSUi8lc6C++zy+zRgvmFp4WTUotWZqV8nOs6aH1MzUfQuiwq0xCQxy+3Bq5sZ92Q1WtJY7z0eEvN9SAQIDAQAB";

	public void setup() {
		// The key is the configured one when set, otherwise the built-in value chosen once at
		// class load.
		iabHelper = new IabHelper(activity, base64EncodedPublicKey);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Logger.instance().v(TAG_IN_APP_PURCHASE, "setup successed", false);
				} else {
					Logger.instance().v(TAG_IN_APP_PURCHASE, "setup failed", false);
				}
			}
		});
	}
	
	public void dispose() {
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		
		iabHelper = null;
		_instance = null;
	}
	
	public void purchaseItem(Activity activity, PremiumBundle productID, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
		if (iabHelper != null) {
			// Clears the helper's in-progress flag so a stale earlier operation does not block
			// this purchase flow.
			iabHelper.flagEndAsync();
			// 1001 is the request code the purchase result comes back with in onActivityResult.
			iabHelper.launchPurchaseFlow(activity, productID.getClientProductID(), 1001, purchaseFinishedListener);
		}
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}
}
