/*
 * Requests the bundle list from the user bundles endpoint and returns it parsed into Bundle
 * objects. doMain simply returns what doGetAllBundles produces, and no state is kept beyond the
 * base operation's fields.
 */
package com.dalrodor.mazika.android.controller.backend.ConfigurationOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Bundle;
import com.dalrodor.mazika.android.model.Consts;

import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllBundlesOperation extends MazikaBaseOperation<List<Bundle>> {

    public GetAllBundlesOperation(Object requestID, boolean isShowLoadingDialog, Context context) {
        super(requestID, isShowLoadingDialog, context);
    }

    @Override
    public List<Bundle> doMain() throws Throwable {
        List<Bundle> allBundles = doGetAllBundles();

        return allBundles;
    }

    private List<Bundle> doGetAllBundles() throws JSONException {
        String requestUrl = "http://203.0.113.10/maz-web/api/user/bundles";
        CTHttpResponse response = doRequest(requestUrl, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        // Unlike the ads calls, the body is read as a JSON object rather than an array, and
        // JSONConverter extracts the bundle list from it; a body that is not an object throws
        // JSONException.
        JSONObject responseJsonObj = new JSONObject((String) response.response);
        return JSONConverter.parseAllBundlesResponse(responseJsonObj);
    }
}
