/*
 * Deletes one playlist by id: a DELETE request goes to the server first, then the playlist is
 * removed from UserManager and its id is returned. If the request throws, the local removal is
 * never reached.
 */
package com.dalrodor.mazika.android.controller.backend.playlistOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class DeletePlaylistOperation extends MazikaBaseOperation<String> {

	/**
	 * Appended to the request path to name the playlist to delete.
	 */
	String playlistId;
	
	public DeletePlaylistOperation(Object requestID,
			boolean isShowLoadingDialog, Context context,String playlistId) {
		super(requestID, true, context);
		this.playlistId = playlistId;
	}

	@Override
	public String doMain() throws Exception {
		deletePlaylist();
		UserManager.getInstance().removePlaylist(this.playlistId);
		return this.playlistId;
	}

	private void deletePlaylist() throws UnsupportedEncodingException, JSONException {
		String requestURL = "http://203.0.113.10/maz-web/api/playlist/"+this.playlistId;
		
		// No body and no response type are passed; the response is not read.
		doRequest(requestURL, "DELETE", "application/json",
				Consts.addControlFieldHeaders(null), null, null);
	}

}
