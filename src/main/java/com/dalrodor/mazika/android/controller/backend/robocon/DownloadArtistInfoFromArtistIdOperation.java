/*
 * Fetches one artist by id in the given language and tags it with the browsing category id. A
 * lookup that yields no artist becomes a JSONException. The id and language are concatenated into
 * the URL without encoding, so both must already be URL-safe.
 */
package com.dalrodor.mazika.android.controller.backend.robocon;

import android.content.Context;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up an artist by its id (deep links carry only the id). An unknown id fails the request.
 */
public class DownloadArtistInfoFromArtistIdOperation extends MazikaBaseOperation<ArtistInfo> {

	private String language;
	private String artistId;

	public DownloadArtistInfoFromArtistIdOperation(Object requestID, boolean isShowLoadingDialog, Context context,
			String language, String artistId) {
		super(requestID, isShowLoadingDialog, context);
		this.language = language;
		this.artistId = artistId;
	}

	@Override
	public ArtistInfo doMain() throws Exception {
		String requestUrl = "http://catalog.example/rcsl/lookup?outputType=Artist&id=" + artistId + "&lang=" + language;
		// the language is given, so the default params (lang) are not appended

		CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

		// A null parse result is turned into a JSONException carrying the id. Callers therefore
		// never receive a null artist; an unknown id fails the same way as a malformed response.
		ArtistInfo artistInfo = JSONConverter.parseArtistJsonFromId(new JSONObject((String) response.response), Engine.ROBOCON_CAT_ID_BROWSING);
		if (artistInfo == null)
			throw new JSONException("No artist with id " + artistId);
		return artistInfo;
	}
}
