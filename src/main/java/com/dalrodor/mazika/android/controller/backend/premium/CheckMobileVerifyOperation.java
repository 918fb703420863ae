/*
 * Asks the server whether a mobile number has been verified and reports the answer as a status
 * string. doMain takes the TPay endpoint when a bundle is given and reports either TPay billing
 * flag, and the general verification endpoint otherwise. It then sends a GET carrying the
 * URL-encoded number. The result is STATUS_MOBILE_VERIF_SUCCESS only when the reply reads "true",
 * ignoring case and surrounding whitespace; any other reply yields null.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;

import java.net.URLEncoder;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

public class CheckMobileVerifyOperation extends MazikaBaseOperation<Object> {

	String telephone;
	PremiumBundle bundle;

	/**
	 * The only non-null value doMain can return.
	 */
	public static final String STATUS_MOBILE_VERIF_SUCCESS = "STATUS_MOBILE_VERIF_SUCCESS";

	public CheckMobileVerifyOperation(String telephone, PremiumBundle bundle,
			Object requestCode, boolean alertMode, Context context) {
		super(requestCode, alertMode, context);
		this.telephone = telephone;
		this.bundle = bundle;
	}

	@Override
	public Object doMain() throws Exception {
		String status = null;
		String requestUrl;
		// A null bundle is accepted and falls through to the general endpoint.
		if (bundle != null
				&& (bundle.isDirectTPayMobileBillingPayment() || bundle
						.isDirectTPayBillingPayment())) {
			requestUrl = "http://203.0.113.14/maz-web/api/tpay/mobile/checkVerified";
		} else {
			requestUrl = "http://203.0.113.14/maz-web/api/user/mobile/checkVerify";
		}

		requestUrl += "?mobileNumber="
				+ URLEncoder.encode(telephone, "UTF-8");

		// Do request
		CTHttpResponse httpResponse = doRequest(requestUrl, "GET", null,
				Consts.addControlFieldHeaders(null), null,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// For example, " TRUE\n" counts as verified, while "false", "1", "yes" or a null response
		// leave status null.
		if (httpResponse.response != null
				&& httpResponse.response.toString().toLowerCase().trim()
						.equals("true")) {
			status = STATUS_MOBILE_VERIF_SUCCESS;
		}

		// return the verification status, or null if not verified
		return status;
	}

	@Override
	protected void ensureHTTPRequestSucceeded(CTHttpResponse httpResponse) {
		super.ensureHTTPRequestSucceeded(httpResponse);
	}
}
