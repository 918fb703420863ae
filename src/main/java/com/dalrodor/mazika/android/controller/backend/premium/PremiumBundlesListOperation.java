/*
 * Fetches the list of premium bundles offered to the user and shares it with the manager that
 * keeps bundle state. doMain calls doGeBundlesList, which sends a GET with the control headers and
 * logs the raw reply. The reply text is converted into PremiumBundle objects by
 * JSONConverter.getPremiumBundlesList. That list goes to
 * PremiumBundlesManager.handleOnBundelsSuccess, and the same list instance is returned.
 */
package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;

import java.util.ArrayList;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.json.JSONException;

public class PremiumBundlesListOperation extends
        MazikaBaseOperation<ArrayList<PremiumBundle>> {
    public PremiumBundlesListOperation(
            Object requestCode, boolean alertMode, Context context) {
        super(requestCode, alertMode, context);
    }

    @Override
    public ArrayList<PremiumBundle> doMain() throws Throwable {
        // Do get the bundles list
        CTHttpResponse httpResponse = doGeBundlesList();

        // Read the server response
        String response = (String) httpResponse.response;

        // Convert response
        ArrayList<PremiumBundle> premiumPackage = JSONConverter
                .getPremiumBundlesList(response);

        // Hand the bundles to the manager
        PremiumBundlesManager.getInstance()
                .handleOnBundelsSuccess(premiumPackage);

        // return the bundles
        return premiumPackage;
    }

    /**
     * A GET sends no entity, so the content argument is null; the JSON content type is still
     * passed to doRequest.
     */
    private CTHttpResponse doGeBundlesList() throws JSONException {
        // Create request url
        String requestUrl = "http://203.0.113.14/maz-web/api/user/bundles";

        // Do request
        CTHttpResponse response = doRequest(requestUrl, "GET",
                "application/json", Consts
                .addControlFieldHeaders(null), null,
                ServerConnection.ResponseType.RESP_TYPE_STRING);

        // Log
        Logger.instance().v("Bundles", "Resp: " + response.response, false);

        // doMain casts response to String, which holds because RESP_TYPE_STRING was requested.
        return response;
    }
}
