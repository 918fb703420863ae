/*
 * Asks the server to deactivate the user's current bundle and stores whatever package state it
 * returns. doMain POSTs to the deactivate endpoint with only the control headers and no body. The
 * string reply is parsed through getPremiumPackage. The resulting PremiumPackage goes to
 * PremiumBundlesManager.assignNewBundleToUser, the same call used after a bundle is assigned, so
 * the local state follows the server's reply.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.text.ParseException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DeActivateBundleOperation extends MazikaBaseOperation<Object> {

	PremiumBundle bundle;

	public DeActivateBundleOperation(PremiumBundle bundle,
			Object requestCode, boolean alertMode, Context context) {
		super(requestCode, alertMode, context);
		this.bundle = bundle;
	}

	/**
	 * A failed request or an unparsable reply throws before the manager call, so local bundle
	 * state changes only on a parsed reply.
	 */
	@Override
	public Object doMain() throws Exception {

		// Create request url
		String requestUrl = "http://203.0.113.14/maz-web/api/user/bundle/deactivate";

		// Do request
		CTHttpResponse httpResponse = doRequest(requestUrl, "POST", null,
				Consts.addControlFieldHeaders(null), null,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// Read the server response
		String response = (String) httpResponse.response;

		// Convert response
		PremiumPackage premiumPackage = getPremiumPackage(response);

		// Assign the new bundle to the user
		PremiumBundlesManager.getInstance().assignNewBundleToUser(
				premiumPackage);

		// return the package
		return premiumPackage;
	}

	@Override
	protected void ensureHTTPRequestSucceeded(CTHttpResponse httpResponse) {
	    // Adds nothing to the base check; the HTTP response is validated exactly as in
	    // MazikaBaseOperation.
	    super.ensureHTTPRequestSucceeded(httpResponse);
	}


	
	/**
	 * Fails with JSONException when the reply is not a JSON object; ParseException is declared for
	 * the converter call.
	 */
	public PremiumPackage getPremiumPackage(String serverResponseData)
			throws JSONException, ParseException {
		// Convert to a JSON object
		JSONObject jsonObj = new JSONObject(serverResponseData);

		// Convert from JSON
		PremiumPackage premiumPackage = JSONConverter
				.parsePremiumPackage(jsonObj);

		return premiumPackage;
	}



}
