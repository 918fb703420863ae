/*
 * Asks the server to assign a premium bundle to the current user and records the result locally.
 * doMain runs three steps in order. First, doAssignBundle sends a POST whose bundle id travels
 * only in the query string. Next, getPremiumPackage parses the JSON reply into a PremiumPackage.
 * Finally, that package goes to the PremiumBundlesManager singleton and is returned. Nothing is
 * caught here, so a failed request or parse stops the chain before the manager is touched.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignBundleOperation extends MazikaBaseOperation<PremiumPackage> {
    /**
     * Appended to the query exactly as given; set once in the constructor and read by both the URL
     * and the logged body.
     */
    private String bundleID;

    public AssignBundleOperation(String bundleID, Object requestCode,
                                 boolean alertMode, Context context) {
        super(requestCode, alertMode, context);
        this.bundleID = bundleID;
    }

    @Override
    public PremiumPackage doMain() throws Throwable {
        // Do assign the bundle
        CTHttpResponse httpResponse = doAssignBundle();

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

    private CTHttpResponse doAssignBundle() throws JSONException,
            UnsupportedEncodingException {
        // Create request url
        String requestUrl = "http://203.0.113.14/maz-web/api/user/bundle"
                + "?bundleID=" + this.bundleID;

        // Create request body (only logged, not sent)
        JSONObject jsonRequest = JSONConverter.getAssignBundleBody(bundleID);
        // The serialized body exists so the verbose log line can show it next to the server reply.
        String reqStringBody = jsonRequest.toString();

        // No content is sent to the server.
        MultipartEntity content = null;

        // Do request
        CTHttpResponse response = doRequest(requestUrl, "POST",
                "application/json", Consts
                        .addControlFieldHeaders(null), content,
                ServerConnection.ResponseType.RESP_TYPE_STRING);

        // Log
        Logger.instance().v("assign bundle",
                "Req: " + reqStringBody + " Resp: " + response.response, false);

        // Returned unparsed; doMain casts response to String, which matches the RESP_TYPE_STRING
        // requested above.
        return response;
    }

    /**
     * Throws JSONException when the text is not a JSON object, since the org.json constructor
     * rejects it. ParseException is declared for the converter call. Both propagate out of doMain
     * before the manager is updated.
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
