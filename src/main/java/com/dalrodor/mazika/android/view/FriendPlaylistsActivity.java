/*
 * Shows a friend's playlists, passed in by the launching intent, under the friend's name as the
 * title. The list goes into a PlayListsAdapter bound to a DynamicListView. The back arrow finishes
 * the activity, and onDestroy releases the drawables.
 */
package com.dalrodor.mazika.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.view.Adapters.PlayListsAdapter;
import com.dalrodor.mazika.android.view.dragginglist.DynamicListView;

import java.util.List;

public class FriendPlaylistsActivity extends MazikaBaseActivity {
	
	ImageView imageViewFriendPlaylistsBack;
	TextView textViewFriendPlaylistsTitle;
	DynamicListView listViewFriendPlaylists;
	PlayListsAdapter playlistsAdapter;
	
	String friendName = "";
    
    List<Playlist> friendPlaylists;
	
	public FriendPlaylistsActivity() {
		super(R.layout.friend_playlists, true,true);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
        // set main activity backgound
        View mainContentView	= findViewById(R.id.viewFriendPlaylistsMainContent);
        
        mainContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));

        // The launching intent must carry extras; getExtras() returns null without them, and this
        // call would fail.
        friendName = getIntent().getExtras().getString("friendName");
        
        // Unchecked cast: the caller must put a serializable List of Playlist under
        // "friendPlaylists".
        friendPlaylists = (List<Playlist>) getIntent().getSerializableExtra("friendPlaylists");
        
		imageViewFriendPlaylistsBack		= (ImageView) findViewById(R.id.imageViewFriendPlaylistsBack);
		textViewFriendPlaylistsTitle		= (TextView) findViewById(R.id.textViewFriendPlaylistsTitle);
		listViewFriendPlaylists				= (DynamicListView) findViewById(R.id.listViewFriendPlaylists);

		playlistsAdapter = new PlayListsAdapter(this,listViewFriendPlaylists,false,true);
		
		textViewFriendPlaylistsTitle.setText(friendName);

		// Playlists are given to the adapter before it is attached, so the first layout already
		// shows them.
		playlistsAdapter.setPlaylists(friendPlaylists);
		
		listViewFriendPlaylists.setAdapter(playlistsAdapter);
		
		handleButtonsEvents();
		
	}
	
	private void handleButtonsEvents() {
		
		imageViewFriendPlaylistsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		unbindDrawables(findViewById(R.id.layoutMainContainerFriendsPlayList));
	}

}
