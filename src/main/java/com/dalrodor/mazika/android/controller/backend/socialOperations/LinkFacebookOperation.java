/*
 * Links a Facebook access token to the user's account on the backend and then updates local user
 * state. doMain sends the token, marks the user as linked in UserManager and refreshes the recent
 * social feed, in that order.
 */
package com.dalrodor.mazika.android.controller.backend.socialOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;

import java.io.UnsupportedEncodingException;

import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkFacebookOperation extends MazikaBaseOperation<Void> {

    String facebookAccessToken;

    public LinkFacebookOperation(Object requestID, boolean showLoadProgress, Context context, String facebookAccessToken) {
        super(requestID, showLoadProgress, context);

        this.facebookAccessToken = facebookAccessToken;
    }

    @Override
    public Void doMain() throws Throwable {

        // If the request throws, the two UserManager calls below never run, so the linked flag is
        // set only after doLinkFacebook returns.
        doLinkFacebook();
        UserManager.getInstance().setLinkedToFacebook(true);
        UserManager.getInstance().updateRecentSocialFeed(context);

        return null;
    }

    private void doLinkFacebook() throws UnsupportedEncodingException, JSONException {

        String url = "http://203.0.113.14/maz-web/api/auth/linkfacebook";
        JSONObject jsonParams = JSONConverter.constructJSONObjectFacebook(facebookAccessToken);

        StringEntity sE = new StringEntity(jsonParams.toString(), Charsets.UTF_8.name());
        sE.setContentType("application/json");

        // The token goes out in a PUT as a JSON body built by JSONConverter. The response is not
        // read.
        doRequest(url, "PUT", "application/json", Consts.addControlFieldHeaders(null), sE, ServerConnection.ResponseType.RESP_TYPE_STRING);

    }

}
