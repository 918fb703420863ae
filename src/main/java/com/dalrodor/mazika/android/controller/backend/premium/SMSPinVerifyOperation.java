/*
 * Verifies the PIN a user received by SMS for a mobile number and, when the check passes, assigns
 * the bundle directly. doMain dispatches on the bundle. The TPay mobile path POSTs a JSON body
 * holding msisdn and pinCode, while the other path puts the number and code in the query string.
 * On a 200 or 201 reply, each path runs AssignDirectBundleOperation.doMain inline with force set
 * to true, and returns true if that yields a package. Otherwise null is returned, unless an
 * exception propagates.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;

import java.net.URLEncoder;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SMSPinVerifyOperation extends MazikaBaseOperation<Object> {

	String telephone;
	String code;
	PremiumBundle bundle;

	public SMSPinVerifyOperation(String telephone, String code,
			PremiumBundle bundle, Object requestCode, boolean alertMode,
			Context context) {
		super(requestCode, alertMode, context);
		this.telephone = telephone;
		this.code = code;
		this.bundle = bundle;
	}

	@Override
	public Object doMain() throws Exception {

		// bundle must be non-null here. Only the mobile flag is tested, so a bundle flagged solely
		// for TPay billing takes the general SMS path.
		if (bundle.isDirectTPayMobileBillingPayment()) {
			return doTpayMobilePinVerify();
		} else {
			return doDirectVerifyPin();
		}
	}

	private Object doTpayMobilePinVerify() throws Exception {

		// bundle.payment.id is read directly, so this path needs a bundle with a payment attached.
		String requestUrl = "http://203.0.113.14/maz-web/api/tpay/mobile/verify"
				+ "?mazMobilePaymentId="
				+ bundle.payment.id;

		// The number is URL-encoded before it goes into the JSON body, so a leading "+" arrives as
		// "%2B".
		String msisdn = URLEncoder.encode(telephone, "UTF-8");

		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("msisdn", msisdn);
		jsonRequest.put("pinCode", code);

		String content = jsonRequest.toString();

		StringEntity entityContent = new StringEntity(content);

		CTHttpResponse httpResponse = doRequest(requestUrl, "POST",
				"application/json",
				Consts.addControlFieldHeaders(null), entityContent,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// Two gates must both pass: a 200 or 201 status and a non-null result from the inherited
		// ensureTpayResponseSuccess. Only then is the reply body parsed.
		if (httpResponse.statusCode == 200 || httpResponse.statusCode == 201) {
			if (ensureTpayResponseSuccess(httpResponse) != null) {
				JSONObject jsonObject = new JSONObject(
						(String) httpResponse.response);
				// getString throws JSONException if the reply lacks a details key. The value
				// becomes the orderInfo query value of the assignment request.
				String details = jsonObject.getString("details");

				// Runs on the current thread with request code 0 and alert mode off, so its
				// package or exception comes straight back to this method.
				Object assignedPackage = new AssignDirectBundleOperation(
						details, telephone, true, bundle, 0, false, context)
						.doMain();
				if (assignedPackage != null) {
					return true;
				}
			}
		}
		return null;
	}

	private Object doDirectVerifyPin() throws Exception {
		// Create request url
		String requestUrl = "http://203.0.113.14/maz-web/api/sms/billing/verify"
				+ "?mobileNumber="
				+ URLEncoder.encode(telephone, "UTF-8") + "&code=" + code;

		// Do request
		CTHttpResponse httpResponse = doRequest(requestUrl, "POST", null,
				Consts.addControlFieldHeaders(null), null,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// Check status
		if (httpResponse.statusCode == 200 || httpResponse.statusCode == 201) {
			// Assign the premium bundle
			Object assignedPackage = new AssignDirectBundleOperation(null,
					telephone, true, bundle, 0, false, context).doMain();
			// A package means the assignment request, parse and local account update all
			// completed.
			if (assignedPackage != null) {
				return true;
			}
		}
		// Reached when the status is neither 200 nor 201, or the assignment returned no package.
		return null;
	}

	@Override
	protected void ensureHTTPRequestSucceeded(CTHttpResponse httpResponse) {
	    super.ensureHTTPRequestSucceeded(httpResponse);
	}


}
