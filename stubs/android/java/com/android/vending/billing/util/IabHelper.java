// Stand-in for the in-app billing helper com.android.vending.billing.util.IabHelper (Google's
// sample helper, which is no artifact). No billing service is reached and nothing is paid: setup
// succeeds and every purchase flow ends unpaid. Only a test can make it paid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class IabHelper {

	/**
	 * False: every purchase flow ends cancelled with nothing paid. Only a test sets it (by
	 * reflection), to have purchase flows end paid.
	 */
	static boolean paid;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final String packageName;

	public IabHelper(Context ctx, String base64PublicKey) {
		packageName = ctx.getPackageName();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() {
	}

	/**
	 * Every operation ends before its call returns, so none is ever left in progress.
	 */
	public void flagEndAsync() {
	}

	/**
	 * There is no purchase screen: the flow ends at once and reports to the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (paid) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"),
					new Purchase(packageName, sku, "local-" + UUID.randomUUID()));
		} else {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled: nothing was paid"), null);
		}
	}

	/**
	 * No purchase activity is ever started, so no activity result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
