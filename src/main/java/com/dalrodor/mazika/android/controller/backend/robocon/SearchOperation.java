/*
 * Builds the search URL from the already-encoded keyword, the page number and the fixed page size,
 * then appends the default params. The whole response is parsed by parseSearchResponse into one
 * SearchInfo.
 */
package com.dalrodor.mazika.android.controller.backend.robocon;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.SearchInfo;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONObject;

/**
 * One page of search results: songs, artists and albums are paged together. The keyword comes
 * already URL-encoded; pageId starts at 1.
 */
public class SearchOperation extends MazikaBaseOperation<SearchInfo> {

	/**
	 * Sent as limit on every page request, so this constant is the only place the page size is
	 * set.
	 */
	private static final int PAGE_SIZE = 20;

	private String keywordUrlEncoded;
	private int pageId;

	public SearchOperation(Object requestID, boolean isShowLoadingDialog, Context context, String keywordUrlEncoded,
			int pageId) {
		super(requestID, isShowLoadingDialog, context);
		this.keywordUrlEncoded = keywordUrlEncoded;
		this.pageId = pageId;
	}

	@Override
	public SearchInfo doMain() throws Exception {
		// keywordUrlEncoded is inserted as is; encoding it again would turn each % into %25.
		String requestUrl = "http://catalog.example/rcsl/lookup?outputType=Search&keyword=" + keywordUrlEncoded
				+ "&pageId=" + pageId + "&limit=" + PAGE_SIZE;
		requestUrl = Consts.appendRobbocoDefaultParams(requestUrl);

		CTHttpResponse response = doRoboconRequest(requestUrl, "GET", null, Consts.addRoboconControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

		return JSONConverter.parseSearchResponse(new JSONObject((String) response.response));
	}
}
