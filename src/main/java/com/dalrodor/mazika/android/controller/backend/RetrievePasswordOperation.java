/*
 * Sends a password-retrieval request for an email address as a background operation, with the
 * loading dialog shown. doMain posts a JSON body holding only the email through the inherited
 * doRequest and returns nothing.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.content.Context;

import com.dalrodor.mazika.android.model.Consts;

import java.io.UnsupportedEncodingException;

import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordOperation extends MazikaBaseOperation<Void> {

    private String email;

    public RetrievePasswordOperation(Object requestId, String emailAddress, Context context) {
        super(requestId, true, context);
        this.email = emailAddress;
    }

    private void doRetrievePasswordRequest(String email) throws UnsupportedEncodingException, JSONException {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("email", email);
        // The body is encoded explicitly as UTF-8, so non-ASCII characters in the address are sent
        // intact.
        StringEntity requestBody = new StringEntity(requestJSON.toString(), Charsets.UTF_8.name());

        // The returned response is discarded, so doMain completes normally unless doRequest
        // throws.
        doRequest("http://203.0.113.14/app-web/api/auth/password/retrieve", "POST",
                "application/json", Consts.addControlFieldHeaders(null),
                requestBody, ServerConnection.ResponseType.RESP_TYPE_STRING);
    }

    @Override
    public Void doMain() throws Exception {
        doRetrievePasswordRequest(email);
        return null;
    }
}
