/*
 * Downloads every base ad window, stores the parsed list in the AdsManager singleton and returns
 * it. doMain calls getAllBaseWindows for the GET request and the parsing, then publishes the list
 * and raises a static success flag.
 */
package com.dalrodor.mazika.android.controller.backend.AdsOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.MazAdsBaseWindowDTO;

import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAllBaseWindows extends MazikaBaseOperation<List<MazAdsBaseWindowDTO>> {

    public static final String REQUEST_ID_GET_BASE_ADS = "REQUEST_ID_GET_BASE_ADS";
    /**
     * Shared by all instances and only ever set to true in this class; it stays unchanged if the
     * request or the parsing throws, because the assignment comes after both.
     */
    public static boolean isReqSucceeded = false;

    public GetAllBaseWindows(Object requestID, boolean isShowLoadingDialog, Context context) {
        super(requestID, isShowLoadingDialog, context);
    }

    @Override
    public List<MazAdsBaseWindowDTO> doMain() throws Throwable {
        List<MazAdsBaseWindowDTO> ads = getAllBaseWindows();
        // The manager is updated before the flag, so a true flag means the list has already been
        // handed over.
        AdsManager.getInstance().setAdsBaseWindowDTOList(ads);
        isReqSucceeded = true;
        return ads;
    }

    private List<MazAdsBaseWindowDTO> getAllBaseWindows() throws JSONException {
        String requestUrl = "http://203.0.113.10/maz-web/api/ads/window/base/getAll";

        CTHttpResponse response = doRequest(requestUrl, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        JSONArray songJsonArray = new JSONArray((String) response.response);
        return JSONConverter.parseMazAdsBaseWindowDTOList(songJsonArray);
    }
}
