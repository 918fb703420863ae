package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.robbocon.Content;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Counts a streamed song against the user's package (CheckStreamSongOperation only checks it).
 */
public class StreamSongDeductOperation extends
        MazikaBaseOperation<PremiumPackage> {
    private Content content;

    public StreamSongDeductOperation(Content content, Object requestCode,
                                     boolean alertMode, Context context) {
        super(requestCode, alertMode, context);
        this.content = content;
    }

    @Override
    public PremiumPackage doMain() throws Throwable {
        String requestUrl = "http://203.0.113.14/maz-web/api/billing/stream/song";

        String reqStringBody = JSONConverter.getSongStreamBody(content).toString();

        CTHttpResponse response = doRequest(requestUrl, "POST",
                "application/json", Consts
                .addControlFieldHeaders(null), new StringEntity(reqStringBody),
                ServerConnection.ResponseType.RESP_TYPE_STRING);

        Logger.instance().v("Song-Steam-Deduct",
                "Request: " + reqStringBody + " Resp: " + response.response, false);

        PremiumPackage premiumPackage = JSONConverter
                .parsePremiumPackage(new JSONObject((String) response.response));

        // Assign the updated package to the user
        PremiumBundlesManager.getInstance().assignNewBundleToUser(
                premiumPackage);

        return premiumPackage;
    }
}
