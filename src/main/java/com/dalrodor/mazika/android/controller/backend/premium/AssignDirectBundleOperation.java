/*
 * Assigns a bundle paid through a direct channel to the user identified by a mobile number, then
 * marks the stored account as no longer needing a subscription. doMain picks one of two endpoints
 * and payment-id key names depending on either TPay flag of the bundle. It builds the query from
 * the number, payment id, force flag and optional order info, and POSTs without a body. The parsed
 * PremiumPackage goes to PremiumBundlesManager, and the UserManager account is changed and saved
 * only after that succeeds. SMSPinVerifyOperation runs doMain inline as its final step.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.net.URLEncoder;
import java.text.ParseException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignDirectBundleOperation extends
		MazikaBaseOperation<Object> {
	private String telephone;
	private PremiumBundle bundle;
	private String orderInfo;
	/**
	 * Sent verbatim as the force query value, e.g. "&force=true"; it carries the constructor's
	 * forceVerifyMobile argument.
	 */
	private boolean force;

	public AssignDirectBundleOperation(String orderInfo, String telephone, boolean forceVerifyMobile, PremiumBundle bundle, Object requestCode,
			boolean alertMode, Context context) {
		super(requestCode, alertMode, context);
		this.telephone = telephone;
		this.bundle = bundle;
		this.orderInfo = orderInfo;
		this.force = forceVerifyMobile;
	}

	@Override
	public Object doMain() throws Exception {

		// Either TPay flag routes the call to the TPay assign endpoint, which expects the payment
		// id under mazDirectPaymentId instead of directPaymentID.
		boolean isTpay = (bundle.isDirectTPayBillingPayment() || bundle.isDirectTPayMobileBillingPayment());

		// Create request url

		String requestUrl;
		String directPaymentKey;
		if (isTpay) {
			requestUrl = "http://203.0.113.14/maz-web/api/tpay/direct/assign";
			directPaymentKey = "mazDirectPaymentId";
		} else {
			requestUrl = "http://203.0.113.14/maz-web/api/user/bundle/direct";
			directPaymentKey = "directPaymentID";
		}
		// The number is URL-encoded as UTF-8, so a leading "+" is sent as "%2B" and not read as a
		// space by the server.
		requestUrl += "?mobileNumber="
				+ URLEncoder.encode(telephone, "UTF-8");
		requestUrl += "&" + directPaymentKey;
		// With no payment attached the key is still sent, with an empty value, e.g.
		// "&directPaymentID=".
		requestUrl += "=" + ((bundle.payment != null) ? bundle.payment.id : "");

		requestUrl +="&force=" + force;
		// orderInfo is added only when Utilities.isNullString reports it non-empty; the SMS PIN
		// flow passes null here on its non-TPay path.
		if (!Utilities.isNullString(orderInfo))
			requestUrl +="&orderInfo=" + orderInfo;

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

		// User just did a purchase
		User userAccount = UserManager.getInstance().getUserAccount();
		// Reached only after the request, parse and bundle assignment all succeeded; any earlier
		// exception leaves the stored account flag unchanged.
		userAccount.setSubscriptionRequired(false);

		// Save user
		UserManager.getInstance().saveUserAccount(userAccount);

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
