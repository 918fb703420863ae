/*
 * Changes a playlist the user already owns: one constructor adds or removes a single song, the
 * other sets a new name and song order, both on a new Playlist built from the one stored in
 * UserManager. doMain sends that playlist with a PUT, downloads content for the song entries in
 * the reply, and adds those entries whose content resolved to the sent playlist. The result is
 * saved back to UserManager and returned. If preparation failed in the rename constructor, doMain
 * throws before any request.
 */
package com.dalrodor.mazika.android.controller.backend.playlistOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.PlaylistEntry;
import com.dalrodor.mazika.android.model.robbocon.Content;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend handler for api request to update a playlist.
 * 
 */
public class UpdatePlaylistOperation extends MazikaBaseOperation<Playlist> {
	
	// The playlist that will be written
	Playlist modifiedPlaylist;
	
	/**
	 * Only ADD_SONG and REMOVE_SONG are acted on; a null updateOperation leaves the copied
	 * playlist unchanged. Errors here, such as an unknown playlistId, are not caught and propagate
	 * out of the constructor.
	 */
	public UpdatePlaylistOperation(Object requestID,
			boolean isShowLoadingDialog, Context context,
			String playlistId, 
			Content content,
			UpdateOpeartion updateOperation) {
		super(requestID, true, context);
		modifiedPlaylist = new Playlist(UserManager.getInstance().getPlaylist(playlistId));
		if(updateOperation == UpdateOpeartion.ADD_SONG){
			modifiedPlaylist.addSong(content);
		}else if(updateOperation == UpdateOpeartion.REMOVE_SONG){
			// Removal is by content code, so content must be non-null for REMOVE_SONG as well.
			modifiedPlaylist.removeSong(content.getCode());
		}
	}
	
	public UpdatePlaylistOperation(Object requestID,
			boolean isShowLoadingDialog, Context context,
			String playlistId, 
			String newName,
			List<PlaylistEntry> contentNewOrder) {
		super(requestID,true,context);
		// Any failure while building the playlist is caught and turned into a null
		// modifiedPlaylist, which doMain reports as an exception instead of sending a request.
		try{
			modifiedPlaylist = new Playlist(UserManager.getInstance().getPlaylist(playlistId));
			modifiedPlaylist.setName(newName);
			modifiedPlaylist.setSongList(contentNewOrder);
		}catch(Exception e){
			modifiedPlaylist = null;
		}
	}
	
	
	/**
	 * Selects which single-song change the first constructor applies.
	 */
	public enum UpdateOpeartion {ADD_SONG,REMOVE_SONG};
	

	@Override
	public Playlist doMain() throws Exception {
		// First update playlist on the server
		if(modifiedPlaylist == null){
			throw new Exception("Playlist could not be prepared for update");
		}
		// The playlist returned by updatePlaylist replaces the prepared one, so the saved playlist
		// includes the entries added from the server reply.
		modifiedPlaylist = updatePlaylist(modifiedPlaylist);
		
		UserManager.getInstance().saveUpdatedPlaylist(modifiedPlaylist);
		
		
		return modifiedPlaylist;
	}

	private Playlist updatePlaylist(Playlist temPlaylist) throws UnsupportedEncodingException, JSONException {
		String requestURL = "http://203.0.113.10/maz-web/api/playlist";
		// Built from the whole playlist, so its id, name and songs are all sent in one PUT.
		JSONObject requestJSONObject = JSONConverter.formPlaylistJson(
				temPlaylist
				);

		Logger.instance().v("Update-playlist", "Req: "+requestJSONObject, false);
		StringEntity entity = new StringEntity(requestJSONObject.toString(),Charsets.UTF_8.name());
		Logger.instance().v("Playlist-json", requestJSONObject.toString(), false);
		entity.setContentType("application/json");

		CTHttpResponse response = doRequest(requestURL, "PUT", "application/json",
				Consts.addControlFieldHeaders(null), entity,ServerConnection.ResponseType.RESP_TYPE_STRING);

		JSONObject playListJson = new JSONObject((String)response.response);		
		Playlist tempPL =
				JSONConverter.parsePlaylistJSON(playListJson);
		
		List<PlaylistEntry> contentListTemp = tempPL.getSongList();
		// Fills in the content of each entry from the reply; entries whose content stays null
		// after this are skipped below.
		downloadContentList(contentListTemp);
		
		// Entries from the reply are added to the playlist that was sent, not to the parsed reply,
		// and that playlist is what the method returns.
		for( PlaylistEntry playlistEntry : contentListTemp )
			if( playlistEntry.getContent() != null )
				temPlaylist.addSong(playlistEntry);
		
		return temPlaylist;
	}

}
