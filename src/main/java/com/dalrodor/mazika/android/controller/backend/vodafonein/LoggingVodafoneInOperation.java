/*
 * Sends a free-text log message to the backend in a POST. It writes both the outgoing message and
 * the server's response to the local Logger.
 */
package com.dalrodor.mazika.android.controller.backend.vodafonein;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.io.UnsupportedEncodingException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoggingVodafoneInOperation extends MazikaBaseOperation<PremiumPackage> {

    private String log;

    public LoggingVodafoneInOperation(String log, Object requestID, boolean showLoadProgress, Context context) {
        super(requestID, showLoadProgress, context);

        this.log = log;
    }

    @Override
    public PremiumPackage doMain() throws Throwable {

        // The response from doSendLogs is dropped, and doMain always returns null even though its
        // result type is PremiumPackage.
        doSendLogs();
        return null;
    }

    private CTHttpResponse doSendLogs() throws UnsupportedEncodingException {

        String url = "http://203.0.113.14/maz-web/api/vf/logging";
        Logger.instance().v("LoggingVF", url + " , " + log, false);

        // Body is the log text as a JSON string literal
        StringEntity sE = new StringEntity(JSONObject.quote(log));

        // Unlike the other JSON bodies in these operations, this entity is built with no charset
        // and no content type of its own. The JSON content-type string is passed only as the
        // doRequest argument.
        CTHttpResponse resp = doRequest(url, "POST", "application/json", Consts.addControlFieldHeaders(null), sE, ServerConnection.ResponseType.RESP_TYPE_STRING);

        Logger.instance().v("LoggingVF", " Resp: " + resp.response, false);

        return resp;

    }

}
