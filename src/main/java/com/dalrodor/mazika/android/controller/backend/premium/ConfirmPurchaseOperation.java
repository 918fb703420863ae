/*
 * Reports a completed in-app billing Purchase to the server for a given bundle and product, and
 * returns the package the server grants. doMain builds the JSON through JSONConverter.buyBundle
 * and logs it. It then sends the JSON as a UTF-8 POST body and parses the string reply with
 * JSONConverter.parsePremiumPackage. Unlike the other operations in this package, it does not hand
 * the result to PremiumBundlesManager.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.android.vending.billing.util.Purchase;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ConfirmPurchaseOperation extends
		MazikaBaseOperation<PremiumPackage> {

	private long bundleId;
	private String productId;
	private Purchase purchase;
	private boolean force;

	public ConfirmPurchaseOperation(Object requestCode, boolean alertMode,
			Context context, long bundleId, String productId, Purchase purchase, boolean forceVerifyMobile) {
		super(requestCode, alertMode, context);
		this.bundleId = bundleId;
		this.productId = productId;
		this.purchase = purchase;
		this.force = forceVerifyMobile;
	}

	@Override
	public PremiumPackage doMain() throws Throwable {
		String requestUrl = "http://203.0.113.14/maz-web/api/user/bundle/android";
		JSONObject requestJsonObject = JSONConverter.buyBundle(bundleId,
				productId, purchase);

		Logger.instance().v("Confirm-inapp-req",
				"Json: " + requestJsonObject, false);

		// The charset is named explicitly, so non-ASCII text in the purchase JSON is encoded as
		// UTF-8 and not in the entity's default encoding.
		StringEntity entity = new StringEntity(requestJsonObject.toString(),
				Charsets.UTF_8.name());

		CTHttpResponse httpResponse = doRequest(requestUrl, "POST",
				"application/json",
				Consts.addControlFieldHeaders(null), entity,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		String responseString = (String) httpResponse.response;

		// A reply that is not a JSON object makes this throw JSONException, which propagates out
		// of doMain.
		JSONObject jsonObject = new JSONObject(responseString);

		return JSONConverter.parsePremiumPackage(jsonObject);
	}

}
