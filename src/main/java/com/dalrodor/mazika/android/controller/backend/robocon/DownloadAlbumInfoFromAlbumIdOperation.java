package com.dalrodor.mazika.android.controller.backend.robocon;

import android.content.Context;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONObject;

/**
 * Looks up an album by its id (deep links carry only the id). An unknown id fails the request.
 */
public class DownloadAlbumInfoFromAlbumIdOperation extends MazikaBaseOperation<AlbumInfo> {

	private String language;
	private String albumId;

	public DownloadAlbumInfoFromAlbumIdOperation(Object requestID, boolean isShowLoadingDialog, Context context,
			String language, String albumId) {
		super(requestID, isShowLoadingDialog, context);
		this.language = language;
		this.albumId = albumId;
	}

	@Override
	public AlbumInfo doMain() throws Exception {
		String requestUrl = "http://catalog.example/rcsl/lookup?outputType=Album&id=" + albumId + "&lang=" + language;
		// the language is given, so the default params (lang) are not appended

		CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

		// an empty "item" array throws JSONException, reported as an invalid server response
		return JSONConverter.parseAlbumJsonFromId(new JSONObject((String) response.response), Engine.ROBOCON_CAT_ID_BROWSING);
	}
}
