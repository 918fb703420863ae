/*
 * Fetches the list of ads for one screen and window from the backend, optionally narrowed to a
 * constraint target. The constructor stores the query values, and doMain delegates to getAd, which
 * builds a GET URL, sends it with the control-field headers and turns the returned JSON array into
 * MazAdDTO objects.
 */
package com.dalrodor.mazika.android.controller.backend.AdsOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.MazAdApplicableScreensEnum;
import com.dalrodor.mazika.android.model.MazAdConstraintTargetTypeEnum;
import com.dalrodor.mazika.android.model.MazAdDTO;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAdForSpecificWindowConstrained extends MazikaBaseOperation<List<MazAdDTO>>
{
    public GetAdForSpecificWindowConstrained(Object requestID, boolean isShowLoadingDialog, Context context,
                                             MazAdApplicableScreensEnum screen, long windowId,
                                             MazAdConstraintTargetTypeEnum target, String targetId)
    {
        super(requestID, isShowLoadingDialog, context);
        this.screen = screen;
        this.windowId = windowId;
        this.target = target;
        this.targetId = targetId;
    }

    @Override
    public List<MazAdDTO> doMain() throws Throwable
    {
        return getAd();
    }

    private List<MazAdDTO> getAd() throws JSONException, UnsupportedEncodingException
    {
        String requestUrl = "http://203.0.113.10/maz-web/api/ads/get?";
        // The enum and the long are appended through their string forms, so for windowId 7 the
        // query reads screen=<screen text>&windowId=7.
        requestUrl += "screen=" + screen + "&windowId=" + windowId;

        // The target pair is added only when both values are present, so a target without an id,
        // or an id without a target, sends no target filter at all.
        if (target != null && targetId != null)
        {
            requestUrl += "&target=" + target + "&targetId=" + targetId;
        }

        CTHttpResponse response = doRequest(requestUrl, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        // The body must be a JSON array; any other body makes this constructor throw
        // JSONException, which leaves getAd without a result.
        JSONArray songJsonArray = new JSONArray((String) response.response);
        return JSONConverter.parseMazAdDTOList(songJsonArray);
    }

    private MazAdApplicableScreensEnum screen;
    private long windowId;
    private MazAdConstraintTargetTypeEnum target;
    private String targetId;

}
