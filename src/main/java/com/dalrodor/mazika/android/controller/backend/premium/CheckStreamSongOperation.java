/*
 * Checks with the server whether a content item may be streamed and stores the premium package it
 * returns. doMain calls doCheckSongStreaming, which serializes the content via JSONConverter into
 * a JSON body. That body is sent with the HTTP method supplied by streamMethod. The reply is
 * parsed through getPremiumPackage and passed to PremiumBundlesManager before being returned.
 * streamMethod is protected and not final, so a subclass can change the verb without touching how
 * the URL or body is built.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.robbocon.Content;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStreamSongOperation extends
        MazikaBaseOperation<PremiumPackage> {
    /**
     * The item being checked; turned into the request body by JSONConverter.getSongStreamBody.
     */
    private Content content;

    public CheckStreamSongOperation(Content content, Object requestCode,
                                    boolean alertMode, Context context) {
        super(requestCode, alertMode, context);
        this.content = content;
    }

    @Override
    public PremiumPackage doMain() throws Throwable {
        // Do check song stream auth
        CTHttpResponse httpResponse = doCheckSongStreaming();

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



    /**
     * UnsupportedEncodingException comes from the StringEntity constructor; no charset is passed,
     * so that class's default encoding applies to the body.
     */
    private CTHttpResponse doCheckSongStreaming() throws JSONException,
            UnsupportedEncodingException {
        // Create request url
        String requestUrl = "http://203.0.113.14/maz-web/api/billing/stream/song";

        // Create request body
        JSONObject jsonRequest = JSONConverter.getSongStreamBody(content);
        // The same string is both sent and logged, so the log reflects exactly what the server
        // received.
        String reqStringBody = jsonRequest.toString();

        // Define content to be sent to the server.
        StringEntity entityContent = new StringEntity(reqStringBody);

        // Do request
        CTHttpResponse response = doRequest(requestUrl, streamMethod(),
                "application/json", Consts
                .addControlFieldHeaders(null), entityContent,
                ServerConnection.ResponseType.RESP_TYPE_STRING);

        // Log
        Logger.instance().v("Song-Steam-Check",
                "Request: " + reqStringBody + " Resp: " + response.response, false);

        // doMain casts response to String, which holds because RESP_TYPE_STRING was requested.
        return response;
    }

    /** PUT only checks that one more stream is allowed. */
    protected String streamMethod() {
        // Read once per request and passed verbatim to doRequest as the HTTP method.
        return "PUT";
    }

    /**
     * Fails with JSONException when the reply is not a JSON object; the parsed package is what
     * doMain gives to PremiumBundlesManager.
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
