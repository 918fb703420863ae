/*
 * Loads the current user's playlists with a GET, parses the JSON array reply, downloads each
 * playlist's content collection, then stores the whole list in UserManager and returns it. Storage
 * happens only after every download has finished, so a failure partway leaves the stored playlists
 * unchanged by this call.
 */
package com.dalrodor.mazika.android.controller.backend.playlistOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Backend handler for api to get list of all playlists for a certain user
 * 
 */
public class ListPlaylistOperation extends MazikaBaseOperation<List<Playlist>> {

	public ListPlaylistOperation(Object requestID,
			boolean isShowLoadingDialog, Context context) {
		super(requestID, isShowLoadingDialog, context);
	}

	
	/**
	 * The order matters: playlists are retrieved, filled with content, and only then handed to
	 * setUserPlaylists, so the stored list holds playlists with content attached.
	 */
	@Override
	public List<Playlist> doMain() throws Exception {
		// first retrieve the playlists list
		List<Playlist> playlists = retrievePlaylists();
		
		// download the content for each play list
		for( Playlist pl: playlists	)
			downloadPlayListContentCollection(pl);
		
		//Update user playlists
		UserManager.getInstance().setUserPlaylists(playlists);
		
		return playlists;
	}
	
	
	private List<Playlist> retrievePlaylists() throws UnsupportedEncodingException, JSONException {
		
		// Without a friendUserId parameter this endpoint returns the signed-in user's own
		// playlists.
		String requestURL = "http://203.0.113.10/maz-web/api/playlist/find/my";
		CTHttpResponse response = doRequest(requestURL, "GET", "application/json",
				Consts.addControlFieldHeaders(null), null,ServerConnection.ResponseType.RESP_TYPE_STRING);
		
		//parse the playlists from the response
		JSONArray playlistsArray = new JSONArray((String)response.response);
		// Parsed playlists carry only what the reply holds; content is fetched afterwards in
		// doMain.
		List<Playlist> playlists = JSONConverter.parseRetrievedPlaylists(playlistsArray);
		
		return playlists;		
	}
	
}
