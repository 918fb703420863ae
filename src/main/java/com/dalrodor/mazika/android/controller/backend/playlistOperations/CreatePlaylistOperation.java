/*
 * Creates a playlist on the server from a name and a list of contents, then returns it with its
 * song entries linked to those contents. The POST reply is parsed first; if it comes back with no
 * content and contents were supplied, a PUT carrying the new id and the same contents is sent, and
 * its reply replaces the playlist. Each song entry is then matched by content id against the
 * supplied contents, linked, or removed. The result is registered with UserManager, and any
 * failure is logged as an event with the error text and rethrown.
 */
package com.dalrodor.mazika.android.controller.backend.playlistOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.PlaylistEntry;
import com.dalrodor.mazika.android.model.robbocon.Content;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Utilities;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend handler for create api request, this will create a playlist
 * and it will fill this playlist with parameters
 * 
 */
public class CreatePlaylistOperation extends MazikaBaseOperation<Playlist> {
	
	/**
	 * Name sent in both the create and the follow-up update request.
	 */
	String playlistName;
	/**
	 * Contents used to build the request bodies and to link entries by code; may be null.
	 */
	List<Content> contentsList;
	
	public CreatePlaylistOperation(Object requestID,
			boolean isShowLoadingDialog, Context context,String playlistName,List<Content> contentList) {
		super(requestID, true, context);
		this.playlistName=playlistName;
		this.contentsList=contentList;
	}
    
	@Override
	public Playlist doMain() throws Throwable {
		//First log event
		LogManager.logEvent("CREATE_PLAYLIST");
		// The whole flow is inside the try so that a failure at any step, network or parsing, is
		// logged as CREATE_PLAYLIST_FAILED before it reaches the caller.
		try{
		// Then create the playlist
		Playlist playlist = createPlaylist();
		
		//Create map of content to fill playlist parts
		HashMap<String,Content> contentMap = new HashMap<String,Content>();
		
		// When contentsList is null the map stays empty, so the loop below removes every song
		// entry from the returned playlist.
		if(this.contentsList!= null){
			// If the created playlist came back without content
			if(playlist.getContentList().getContentList().size()==0){
				// update the playlist so that the songs of the playlist are added
				String requestURL = "http://203.0.113.10/maz-web/api/playlist";
				// Unlike the create request, this body carries the id the server assigned, so the
				// PUT targets the playlist that was just created.
				JSONObject requestJSONObject = JSONConverter.formPlaylistJson(playlist.getId(),
						this.playlistName,
						this.contentsList);

				StringEntity entity = new StringEntity(requestJSONObject.toString(),Charsets.UTF_8.name());
				entity.setContentType("application/json"); 
				CTHttpResponse response = doRequest(requestURL, "PUT", "application/json",
        				Consts.addControlFieldHeaders(null), entity,ServerConnection.ResponseType.RESP_TYPE_STRING);
				// The PUT reply replaces the POST reply, so the entries linked below are the ones
				// from this second response.
				playlist =JSONConverter.parsePlaylistJSON(new JSONObject((String)response.response));
			}
			for(Content c : this.contentsList){
				// Keyed by content code; if two contents share a code, the later one in the list
				// wins.
				contentMap.put(c.getCode(), c);
			}
		}
		
		List<PlaylistEntry> entryList = playlist.getSongList();
		
		// Walks backwards so that removing index i does not shift the entries not yet visited;
		// with 3 entries, removing index 2 leaves indexes 0 and 1 where they were.
		for(int i = entryList.size()-1 ; i>=0;i--){
			PlaylistEntry entry = entryList.get(i);
			Content content = contentMap.get(entry.getContentId());
			if(content != null){
				entry.setContent(content);
			}else{
				//This entry does not exist in the contents list 
				entryList.remove(i);
			}
		}
		
		// Registered only after the entries are linked and filtered, so UserManager gets the
		// trimmed list.
		UserManager.getInstance().addCreatedPlaylist(playlist);
		
		return playlist;
		}catch(Throwable exception){
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("Error", Utilities.errorToString(exception));
			LogManager.logEvent("CREATE_PLAYLIST_FAILED",paramMap);
			// Rethrown unchanged so the caller still sees the original failure after it has been
			// logged.
			throw exception;
		}
	}

	/**
	 * Sends the POST with a null id so the server assigns one; the parsed reply is the new
	 * playlist.
	 */
	private Playlist createPlaylist() throws UnsupportedEncodingException, JSONException {
		String requestURL = "http://203.0.113.10/maz-web/api/playlist";
		JSONObject requestJSONObject = JSONConverter.formPlaylistJson(null,this.playlistName,this.contentsList);
		StringEntity entity = new StringEntity(requestJSONObject.toString(),Charsets.UTF_8.name());
		entity.setContentType("application/json"); 
 
		CTHttpResponse response = doRequest(requestURL, "POST", "application/json",
				Consts.addControlFieldHeaders(null), entity,ServerConnection.ResponseType.RESP_TYPE_STRING);

		Playlist playlistResponse =
				JSONConverter.parsePlaylistJSON(new JSONObject((String)response.response));	
		return playlistResponse;
	}

}
