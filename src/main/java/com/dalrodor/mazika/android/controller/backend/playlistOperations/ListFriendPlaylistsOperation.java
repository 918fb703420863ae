/*
 * Fetches the playlists of another user by sending a GET with the friend's id as a query parameter
 * and parsing the JSON array reply into Playlist objects. Each parsed playlist then has its
 * content collection downloaded through the inherited downloadPlayListContentCollection before the
 * list is returned. Unlike the listing of the user's own playlists, the result is not stored in
 * UserManager.
 */
package com.dalrodor.mazika.android.controller.backend.playlistOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Backend handler for get list of all playlists for a certain friend
 * 
 */
public class ListFriendPlaylistsOperation  extends MazikaBaseOperation<List<Playlist>> {

	/**
	 * Placed as is into the friendUserId query parameter.
	 */
	String friendId;
	
	/**
	 * @param friendId - user id for the friend
	 */
	public ListFriendPlaylistsOperation(Object requestID,
			boolean isShowLoadingDialog, Context context,String friendId) {
		// Unlike the create, delete and update operations, this passes the caller's loading-dialog
		// flag through.
		super(requestID, isShowLoadingDialog, context);
		this.friendId = friendId;
	}

	@Override
	public List<Playlist> doMain() throws Throwable {
		List<Playlist> playlists = retrieveFriendPlaylists();
		
		// Downloads run one playlist after another on the same call, so time grows with the number
		// of playlists.
		for( Playlist pl: playlists	)
			downloadPlayListContentCollection(pl);
		return playlists;
	}

	private List<Playlist> retrieveFriendPlaylists() throws UnsupportedEncodingException, JSONException {
		// Same find/my endpoint as the user's own listing; the friendUserId parameter selects
		// whose playlists come back.
		String requestURL = "http://203.0.113.10/maz-web/api/playlist/find/my?friendUserId="+this.friendId;
		CTHttpResponse response = doRequest(requestURL, "GET", "application/json",
				Consts.addControlFieldHeaders(null), null,ServerConnection.ResponseType.RESP_TYPE_STRING);
		
		//parse the playlists from the response
		JSONArray playlistsArray = new JSONArray((String)response.response);

		// The reply must be a JSON array; anything else makes the JSONArray constructor throw a
		// JSONException.
		List<Playlist> retrievedPLaylists = JSONConverter.parseRetrievedPlaylists(playlistsArray);
		return retrievedPLaylists;
	}

}
