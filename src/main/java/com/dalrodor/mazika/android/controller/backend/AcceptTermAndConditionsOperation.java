/*
 * Tells the server that the user accepted the terms currently held by UserManager, then clears the
 * need-to-accept flag on the saved account and persists it. It depends on the terms having been
 * saved first, which AuthenticateUserOperation does when the login response sets that flag.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.content.Context;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.User;

import java.util.HashMap;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

public class AcceptTermAndConditionsOperation extends MazikaBaseOperation<Void> {

    //==============================================================================================

    public AcceptTermAndConditionsOperation(Context ctx) {
        // Request id 0 and no loading dialog.
        super(0, false, ctx);
    }

    @Override
    public Void doMain() throws Exception {
        UserManager user = UserManager.getInstance();
        // The id comes from the terms that UserManager stored at login, so calling this before any
        // terms are saved fails here.
        String url = "http://203.0.113.10/maz-web/api/terms/acceptTerms?termsId=" + user.getTermsAndConditions().getId();
        HashMap<String, String> headers = Consts.addControlFieldHeaders(null);

        // The local flag below is cleared only after this returns; if doRequest throws, the stored
        // account keeps asking for acceptance.
        doRequest(url, "POST", null, headers, null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        User savedUser = user.getUserAccount();
        savedUser.setNeedToAcceptTermsConditions(false);
        user.saveUserAccount(savedUser);
        return null;
    }

    @Override
    protected void ensureHTTPRequestSucceeded(CTHttpResponse response) {
        super.ensureHTTPRequestSucceeded(response);
    }
}
