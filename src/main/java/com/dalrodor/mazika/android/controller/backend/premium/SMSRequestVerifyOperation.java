/*
 * Runs the PIN-request step of mobile verification. doMain first runs CheckMobileVerifyOperation
 * inline and returns any non-null status from it unchanged; only a null status leads to a PIN
 * request. The bundle picks the route: a bundle flagged for direct TPay mobile billing posts a
 * JSON body tied to its payment id, and anything else, including a null bundle, posts the number
 * as a query parameter. Both routes return STATUS_PIN_SENT on success and null otherwise.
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

/**
 * Answers CheckMobileVerifyOperation.STATUS_MOBILE_VERIF_SUCCESS when the number is already
 * verified; otherwise asks the backend to send a PIN SMS to it and answers STATUS_PIN_SENT.
 */
public class SMSRequestVerifyOperation extends MazikaBaseOperation<Object> {

	/**
	 * The only non-null result this class produces itself; other non-null results come straight
	 * from CheckMobileVerifyOperation.
	 */
	public static final String STATUS_PIN_SENT = "STATUS_PIN_SENT";

	String telephone;
	PremiumBundle bundle;

	public SMSRequestVerifyOperation(PremiumBundle bundle, String telephone,
			Object requestCode, boolean alertMode, Context context) {
		super(requestCode, alertMode, context);
		this.telephone = telephone;
		this.bundle = bundle;
	}

	@Override
	public Object doMain() throws Exception {
		// Runs the check on the current call rather than as a separate operation. Any non-null
		// status, such as already verified, returns early so no SMS is requested.
		Object status = new CheckMobileVerifyOperation(telephone, bundle, 0,
				false, context).doMain();
		if (status != null) {
			return status;
		}

		if (bundle != null && bundle.isDirectTPayMobileBillingPayment()) {
			return doTpayMobileSendPin();
		} else {
			return doDirectRequestPin();
		}
	}

	private Object doTpayMobileSendPin() throws Exception {

		// Reads bundle.payment, so a bundle flagged for TPay billing must carry a payment.
		String requestUrl = "http://203.0.113.14/maz-web/api/tpay/mobile/sendPin"
				+ "?mazMobilePaymentId="
				+ bundle.payment.id;

		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("msisdn", URLEncoder.encode(telephone, "UTF-8"));

		StringEntity entityContent = new StringEntity(jsonRequest.toString());

		CTHttpResponse httpResponse = doRequest(requestUrl, "POST",
				"application/json",
				Consts.addControlFieldHeaders(null), entityContent,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// Only a non-null result from ensureTpayResponseSuccess counts as success; in every other
		// case this method returns null.
		if (ensureTpayResponseSuccess(httpResponse) != null) {
			return STATUS_PIN_SENT;
		}
		return null;
	}

	private Object doDirectRequestPin() throws Exception {
		String requestUrl = "http://203.0.113.14/maz-web/api/sms/billing/request"
				+ "?mobileNumber="
				+ URLEncoder.encode(telephone, "UTF-8");

		CTHttpResponse httpResponse = doRequest(requestUrl, "POST", null,
				Consts.addControlFieldHeaders(null), null,
				ServerConnection.ResponseType.RESP_TYPE_STRING);

		// Only 200 and 201 count as sent. Any other status, for example 400, makes this method
		// return null.
		if (httpResponse.statusCode == 200 || httpResponse.statusCode == 201) {
			return STATUS_PIN_SENT;
		}
		return null;
	}
}
