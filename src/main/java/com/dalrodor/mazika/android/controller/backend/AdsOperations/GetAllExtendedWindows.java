/*
 * Downloads every extended ad window, logs the response and the count, stores the parsed list in
 * the AdsManager singleton and returns it. doMain runs the GET through getAllExtendedWindows, then
 * publishes the list and sets a static success flag shared by every instance.
 */
package com.dalrodor.mazika.android.controller.backend.AdsOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.AdsManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.MazAdsExtendedWindowDTO;

import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAllExtendedWindows extends MazikaBaseOperation<List<MazAdsExtendedWindowDTO>>
{
	public static final String REQUEST_ID_GET_EXTENDED_ADS = "REQUEST_ID_GET_EXTENDED_ADS";
    /**
     * Only ever set to true here, after the list has reached AdsManager; a thrown request or parse
     * error leaves it unchanged.
     */
    public static boolean isReqSucceeded = false;

	public GetAllExtendedWindows(Object requestID, boolean isShowLoadingDialog, Context context)
	{
		super(requestID, isShowLoadingDialog, context);
	}
	
	@Override
	public List<MazAdsExtendedWindowDTO> doMain() throws Throwable 
	{	
		List<MazAdsExtendedWindowDTO> ads = getAllExtendedWindows();
		Logger.instance().v("MazikaTest", "operation ads: " + ads.size(), false);
		AdsManager.getInstance().setAdsExtendedWindowDTOList(ads);
        isReqSucceeded = true;
		return ads;
	}
	
	private List<MazAdsExtendedWindowDTO> getAllExtendedWindows() throws JSONException
	{
		String requestUrl = "http://203.0.113.10/maz-web/api/ads/window/extended/getAll";
		
        CTHttpResponse response = doRequest(requestUrl, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        // The raw body is logged before parsing, so it appears in the log even when it is not a
        // valid JSON array and the next line throws.
        Logger.instance().v("MazikaTest", "getAllExtendedWindows response: " + response.response.toString(), false);
        JSONArray songJsonArray = new JSONArray((String) response.response);
        return JSONConverter.parseMazAdsExtendedWindowDTOList(songJsonArray);
	}
}
