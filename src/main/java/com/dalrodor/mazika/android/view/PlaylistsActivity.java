/*
 * Shows two tabs over the media player's state: My Playlists, a list view backed by
 * PlayListsAdapter, and Now Playing, a recycler view over the player's now-playing collection that
 * allows drag reordering in edit mode. setActiveTab switches the visible list and header; when My
 * Playlists is shown, OpenPlaylistsIfDownloaded either binds the playlists UserManager already
 * holds or waits on a ListPlaylistOperation. Results from the playlist fetch, the create/save
 * dialogs and deletions all come back through handleRequestFinished, keyed by request id.
 * activeTab, listPlaylistOperation and isEditClicked are shared by the listeners, lifecycle
 * callbacks and these methods.
 */
package com.dalrodor.mazika.android.view;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.ListPlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.GuideScreens;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.view.Adapters.ContentAdapter;
import com.dalrodor.mazika.android.view.Adapters.ContentRecyclerAdapter;
import com.dalrodor.mazika.android.view.Adapters.PlayListsAdapter;
import com.dalrodor.mazika.android.view.component.LoadingView;
import com.dalrodor.mazika.android.view.dragginglist.DynamicListView;
import com.dalrodor.mazika.android.view.dragginglist.DynamicRecyclerView;

import java.util.Locale;

import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Utilities;

public class PlaylistsActivity extends MazikaBaseActivity {
	
	/**
	 * Request ids passed to operations and dialogs; handleRequestFinished compares the returned id
	 * against them to tell which result arrived. The playlist fetch uses
	 * HomeActivity.REQUEST_ID_GET_PLAYLISTS instead.
	 */
	public static final Integer DELETE_PLAYLIST_OPERATION_REQUEST_ID = 2;
	public static final String TAB_NOW_PLAYING = "now_playing";
	public static final String TAB_MY_PLAYLISTS = "my_playlists";
	/**
	 * Intent extra holding TAB_NOW_PLAYING or TAB_MY_PLAYLISTS; when it is absent, doOnCreate
	 * falls back to My Playlists.
	 */
	public static final String PARAM_ACTIVE_TAB = "active_tab";
	public static final Integer PLAY_PLAYLIST_REQUEST_ID = 3;
	public static final Integer REQUEST_ID_CREATE_PLAYLIST = 4;
	public static final Integer REQUEST_ID_SAVE_PLAYLIST = 5;
	
	LinearLayout linearLayoutPlaylistsBack;
	LinearLayout linearlayoutArtistHelperShare;
	TextView textViewPlaylistsFormNowPlayingTitle, textViewPlaylistsFormMessageWait, textviewNoPlayLists;
	ImageView imageViewPlaylistsNowPlayingFormEdit;
	ImageView imageViewPlaylistsNowPlayingFormCancel;
	ImageView imageViewPlaylistsNowPlayingFormSave;

	LinearLayout mNowPlayingHelpLayout;

	TextView textViewPlaylistsFormPlaylistsTitle;
	ImageView imageViewPlaylistsFormAdd;
	RelativeLayout relativeLayoutPlaylistsFormMyPlaylistsHeader;
	LinearLayout linearLayoutPlaylistsFormNowPlayingHeader;
	RadioButton radioButtonPlaylistsFormNowPlaying;
	RadioButton radioButtonPlaylistsFormMyPlaylists;
	RadioGroup radioGroupPlaylists;
	DynamicRecyclerView recyclerViewPlaylistsFormMyPlaylists;
	DynamicListView listViewPlaylistsFormMyPlaylists;
	LoadingView loadingView;
	PlayListsAdapter playListsAdapter;
	
	ContentRecyclerAdapter contentAdapter;
	/**
	 * Set to false while a playlist fetch is pending and to true once the playlists adapter is
	 * bound.
	 */
	boolean listPlaylistOperationFinished = false;
	/**
	 * Non-null while a playlist fetch is in progress. onStart reloads it from BaseOperation's
	 * active operations, and a successful fetch result clears it.
	 */
	ListPlaylistOperation listPlaylistOperation;
	int screenWidth = 0;
	boolean isMyPlaylists = true;
	/**
	 * Edit mode for the Now Playing list; it drives both the recycler's drag flag and the
	 * adapter's row layout.
	 */
	boolean isEditClicked = false;
	String activeTab = TAB_MY_PLAYLISTS;
	int MAX_DRAGGING_AREA_WIDTH = 0;
	int maxDragWidth = 0;

	public PlaylistsActivity() {
		super(R.layout.playlists);
	}

	@Override
	protected void doOnCreate(Bundle arg0) {

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutPlaylistsMainContent);
		mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources()
				, UiEngine.Bitmaps.APP_BACKGROUND));
		
		
		// getDimension returns pixels as a float, and the cast truncates them, e.g. 72.6 becomes
		// 72.
		MAX_DRAGGING_AREA_WIDTH = (int) getResources().getDimension(R.dimen.now_playing_drag_item_width);
		maxDragWidth = MAX_DRAGGING_AREA_WIDTH;
		screenWidth = Utilities.getScreenWidth(this);

		mNowPlayingHelpLayout = (LinearLayout) findViewById(R.id.linearLayoutPlaylistsFormHelperScreen);
		linearlayoutArtistHelperShare = (LinearLayout) findViewById(R.id.linearlayoutArtistHelperShare);
		linearlayoutArtistHelperShare.setVisibility(View.GONE);
		FontUtils.setCustomFont(mNowPlayingHelpLayout, UiEngine.Fonts.SourceSansProRegular);

		relativeLayoutPlaylistsFormMyPlaylistsHeader = (RelativeLayout) findViewById(R.id.relativeLayoutPlaylistsFormMyPlaylistsHeader);
		linearLayoutPlaylistsFormNowPlayingHeader = (LinearLayout) findViewById(R.id.linearLayoutPlaylistsFormNowPlayingHeader);
		
		loadingView = new LoadingView(this, LoadingView.LoadingColor.white);
		loadingView = (LoadingView) findViewById(R.id.playlistsListViewLoading);
		// Sizes the loading view to the height of the loading_circle bitmap, which is decoded here
		// only to read that height.
		loadingView.getLayoutParams().height = BitmapFactory.decodeResource(
				MazikaApplication.getContext().getResources(),
				R.drawable.loading_circle).getHeight();
		imageViewPlaylistsFormAdd = (ImageView) findViewById(R.id.imageViewPlaylistsFormAdd);
		linearLayoutPlaylistsBack = (LinearLayout) findViewById(R.id.linearLayoutPlaylistsBack);
		
		imageViewPlaylistsNowPlayingFormEdit = (ImageView) findViewById(R.id.imageViewPlaylistsNowPlayingFormEdit);
		imageViewPlaylistsNowPlayingFormCancel = (ImageView) findViewById(R.id.imageViewPlaylistsNowPlayingFormCancel);
		imageViewPlaylistsNowPlayingFormSave = (ImageView) findViewById(R.id.imageViewPlaylistsNowPlayingFormSave);
		radioGroupPlaylists = (RadioGroup)findViewById(R.id.radioGroupPlaylists);
		textViewPlaylistsFormNowPlayingTitle = (TextView) findViewById(R.id.textViewPlaylistsFormNowPlayingTitle);
		textViewPlaylistsFormPlaylistsTitle = (TextView) findViewById(R.id.textViewPlaylistsFormPlaylistsTitle);
		textViewPlaylistsFormMessageWait = (TextView) findViewById(R.id.textViewPlaylistsFormMessageWait);
		radioButtonPlaylistsFormNowPlaying = (RadioButton) findViewById(R.id.radioButtonPlaylistsFormNowPlaying);
		radioButtonPlaylistsFormMyPlaylists = (RadioButton) findViewById(R.id.radioButtonPlaylistsFormMyPlaylists);
		textviewNoPlayLists = (TextView) findViewById(R.id.textviewNoPlayLists);
		
		textViewPlaylistsFormNowPlayingTitle.setSelected(true);
		
		listViewPlaylistsFormMyPlaylists = (DynamicListView) findViewById(R.id.listViewPlaylistsFormMyPlaylists);

		/// now playing new list
		recyclerViewPlaylistsFormMyPlaylists = (DynamicRecyclerView)findViewById(R.id.recyclerViewPlaylistsFormMyPlaylists);
		
		// The recycler must be given a LinearLayoutManager, because onContentPlaying and
		// onContentComplete cast it to that type to find the first visible position.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		linearLayoutManager.scrollToPosition(0);
		recyclerViewPlaylistsFormMyPlaylists.setLayoutManager(linearLayoutManager);
		
		playListsAdapter = new PlayListsAdapter(this, listViewPlaylistsFormMyPlaylists, true, false);

		// The adapter starts over the player's current collection with edit mode off. onStart and
		// setActiveTab refresh its collection, so later changes to what is playing still appear.
		contentAdapter = new ContentRecyclerAdapter(this, getMediaPlayerService().getNowPlayingContentCollection(), isEditClicked, screenWidth, recyclerViewPlaylistsFormMyPlaylists
				, ContentAdapter.CallingScreen.NOW_PLAYING, true ,null);

		// set textviews fonts

		if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
			textViewPlaylistsFormPlaylistsTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			textViewPlaylistsFormNowPlayingTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			radioButtonPlaylistsFormNowPlaying.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			radioButtonPlaylistsFormMyPlaylists.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
		} else if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			textViewPlaylistsFormPlaylistsTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
			textViewPlaylistsFormNowPlayingTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
			radioButtonPlaylistsFormNowPlaying.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
			radioButtonPlaylistsFormMyPlaylists.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
		}
		
		// title shows the playlist name, or the collection name when no playlist is playing
		if(getMediaPlayerService().getNowPlayingPlaylist() != null)
			textViewPlaylistsFormNowPlayingTitle.setText(getMediaPlayerService().getNowPlayingPlaylist().getName());
		else 
			textViewPlaylistsFormNowPlayingTitle.setText(getMediaPlayerService().getNowPlayingCollectionName());
		
		handleButtonsEvents();
		
		// A missing extra becomes My Playlists. onStart calls setActiveTab again with the same
		// tab.
		activeTab = getIntent().getStringExtra(PARAM_ACTIVE_TAB);
		activeTab = activeTab != null ? activeTab : TAB_MY_PLAYLISTS;
		setActiveTab(activeTab);
	}

	/**
	 * Handles three cases. If a fetch is already running, this only observes it and shows the wait
	 * state. If UserManager holds no playlists, it starts a new fetch, so an account with zero
	 * playlists triggers a fetch on each call. Otherwise it binds the cached playlists at once.
	 */
	private void OpenPlaylistsIfDownloaded() {
		if (listPlaylistOperation != null) {
			// Registers this activity for a fetch that may have been started elsewhere, so that
			// its result still reaches handleRequestFinished.
			listPlaylistOperation.addRequsetObserver(this);
			loadingView.setVisibility(View.VISIBLE);
			textViewPlaylistsFormMessageWait.setVisibility(View.VISIBLE);
			listPlaylistOperationFinished = false; 
			listViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
		} else if (UserManager.getInstance().getAllPlaylists().size() == 0) {

			listPlaylistOperation = new ListPlaylistOperation(
					HomeActivity.REQUEST_ID_GET_PLAYLISTS, false, this);
			listPlaylistOperation.addRequsetObserver(this);
			listPlaylistOperation.execute();
			loadingView.setVisibility(View.VISIBLE);
			textViewPlaylistsFormMessageWait.setVisibility(View.VISIBLE);
			
			listPlaylistOperationFinished = false;
			listViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
		}
		else {
			loadingView.setVisibility(View.GONE);
			textViewPlaylistsFormMessageWait.setVisibility(View.GONE);
			
			listPlaylistOperationFinished = true;
			// The adapter is bound again on every call, which picks up any playlists added since
			// the last bind.
			listViewPlaylistsFormMyPlaylists.setAdapter(playListsAdapter);
			handleListAppearance();
		}
	}

	/**
	 * With adapter items, this shows the list for the active tab and hides the empty message. With
	 * none, it hides the playlists list, and on the My Playlists tab it also hides the now playing
	 * list and shows the message.
	 */
	private void handleListAppearance() {
		if (playListsAdapter.getCount() > 0) {
			if(activeTab.equals(TAB_MY_PLAYLISTS))
			listViewPlaylistsFormMyPlaylists.setVisibility(View.VISIBLE);
			else 
				recyclerViewPlaylistsFormMyPlaylists.setVisibility(View.VISIBLE);
			
			textviewNoPlayLists.setVisibility(View.GONE);
		}

		else {
			// With no playlists, the playlists list is hidden on either tab. On Now Playing the
			// recycler is left in the state setActiveTab put it in.
			listViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
			if (activeTab.equals(TAB_MY_PLAYLISTS)) {
				recyclerViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
				textviewNoPlayLists.setVisibility(View.VISIBLE);
			} else
				textviewNoPlayLists.setVisibility(View.GONE);
		}
	}

	/**
	 * Successful results are dispatched by request id. On error, only a failed delete is handled
	 * here (with a toast); every other failure goes to the base activity's handling.
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
		if (error == null) {
			if (requestId == HomeActivity.REQUEST_ID_GET_PLAYLISTS) {
				// The fetch is over: a later tab switch binds the playlists instead of waiting for it.
				listPlaylistOperation = null;
				loadingView.setVisibility(View.GONE);
				textViewPlaylistsFormMessageWait.setVisibility(View.GONE);
				listPlaylistOperationFinished = true;
				// The list is made visible only on My Playlists, so a fetch that finishes while
				// Now Playing is shown doesn't cover the recycler. The adapter is still bound, so
				// the data is ready when the user switches tabs.
				if(activeTab.equals(TAB_MY_PLAYLISTS))
					listViewPlaylistsFormMyPlaylists.setVisibility(View.VISIBLE);
				listViewPlaylistsFormMyPlaylists.setAdapter(playListsAdapter);
				handleListAppearance();
			} else if (requestId == DELETE_PLAYLIST_OPERATION_REQUEST_ID) {
				// For a delete, the result object is the deleted playlist's id string.
				String deltedPlaylistId = (String) resulObject;

				playListsAdapter.notifyDataSetChanged();
				handleListAppearance();
				// If the deleted playlist is the one playing, playback stops and both tab buttons
				// are hidden, leaving only My Playlists reachable.
				if(getMediaPlayerService().getNowPlayingPlaylist()!= null && getMediaPlayerService().getNowPlayingPlaylist().getId().equals(deltedPlaylistId))
				{
					getMediaPlayerService().stop();
					radioButtonPlaylistsFormMyPlaylists.setVisibility(View.GONE);
					radioButtonPlaylistsFormNowPlaying.setVisibility(View.GONE);
				}
				Toast.makeText(this, getResources().getString(R.string.playlist_successful_delete), Toast.LENGTH_SHORT).show();
			}
			else if(REQUEST_ID_CREATE_PLAYLIST == requestId)
			{
				// A newly created playlist is refreshed into the list; handleListAppearance then
				// hides the empty message if this is the first one.
				playListsAdapter.notifyDataSetChanged();
				handleListAppearance();
			}
			else if(requestId == REQUEST_ID_SAVE_PLAYLIST)
			{
				// The save dialog returns the new Playlist, which becomes the now-playing
				// playlist. The save button is hidden because setActiveTab also hides it whenever
				// a saved playlist is playing.
				imageViewPlaylistsNowPlayingFormSave.setVisibility(View.GONE);

				getMediaPlayerService().updateCurrentPlayingPlayList((Playlist)resulObject);
				

				
				// The title switches from the collection name to the saved playlist's name.
				textViewPlaylistsFormNowPlayingTitle.setText(getMediaPlayerService().getNowPlayingPlaylist().getName()); 
				
				Toast.makeText(this, getResources().getString(R.string.playlist_saved_succ), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (requestId == DELETE_PLAYLIST_OPERATION_REQUEST_ID){
				Toast.makeText(this, getResources().getString(R.string.playlist_failure_delete), Toast.LENGTH_SHORT).show();
			}
			else{
				super.handleRequestFinished(requestId, error, resulObject);
			}
		}
	}

	/**
	 * Runs on every return to the screen. It refreshes the Now Playing data, hides the tab
	 * selector while the player is idle, and re-applies the current tab.
	 */
	@Override
	public void onStart() {
		super.onStart();

		contentAdapter.updateContenCollection(getMediaPlayerService().getNowPlayingContentCollection());
		
		if (PlayerManager.getInstance().getState()
				.equals(PlayerManager.PlayerState.IDLE)) {
			radioGroupPlaylists.setVisibility(View.GONE);
		} else {
			radioGroupPlaylists.setVisibility(View.VISIBLE);
		}
		setActiveTab(activeTab);
		if(activeTab.equals(TAB_MY_PLAYLISTS))
		{
			// Picks up a playlist fetch that may be running for this operation class before
			// OpenPlaylistsIfDownloaded decides whether to start another one.
			listPlaylistOperation = (ListPlaylistOperation) BaseOperation.getActiveOperation(ListPlaylistOperation.class);
			OpenPlaylistsIfDownloaded();
		}

	}

	/**
	 * Both dialogs (add and save) register this activity as the observer, so their results come
	 * back to handleRequestFinished under REQUEST_ID_CREATE_PLAYLIST or REQUEST_ID_SAVE_PLAYLIST.
	 */
	private void handleButtonsEvents() {
		
		imageViewPlaylistsFormAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiEngine.createPlayListDialog(PlaylistsActivity.this, REQUEST_ID_CREATE_PLAYLIST, PlaylistsActivity.this);
			}
		});
		
		radioButtonPlaylistsFormNowPlaying
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						setActiveTab(TAB_NOW_PLAYING);

					}
				});

		// A tap anywhere on the help overlay dismisses it.
		mNowPlayingHelpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNowPlayingHelpLayout.setVisibility(View.GONE);
			}
		});

		radioButtonPlaylistsFormMyPlaylists
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						setActiveTab(TAB_MY_PLAYLISTS);

					}
				});
		linearLayoutPlaylistsBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// acts as a back button
		imageViewPlaylistsNowPlayingFormCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageViewPlaylistsNowPlayingFormSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving passes the current now-playing content list, so the new playlist is built
				// from what is queued.
				UiEngine.createPlayListDialog(PlaylistsActivity.this, PlaylistsActivity.REQUEST_ID_SAVE_PLAYLIST, PlaylistsActivity.this, getMediaPlayerService().getNowPlayingContentList());
			}
		});

		// toggles edit mode, which enables dragging in the now playing list
		imageViewPlaylistsNowPlayingFormEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips edit mode and swaps the icon using theme attributes. Drag in the recycler
				// and the adapter's rows are then updated together, so the two stay consistent.
				if (isEditClicked) {
					isEditClicked = false;
					imageViewPlaylistsNowPlayingFormEdit.setImageResource(UiEngine.getResIDFromAttrId(R.attr.playlists_now_playing_edit_btn_unselected, PlaylistsActivity.this));
				} else {
					isEditClicked = true;
					imageViewPlaylistsNowPlayingFormEdit.setImageResource(UiEngine.getResIDFromAttrId(R.attr.playlist_selected_btn, PlaylistsActivity.this));
				}
				recyclerViewPlaylistsFormMyPlaylists.setDragEnabbled(isEditClicked);
				contentAdapter.setIsEditClicked(isEditClicked);
				contentAdapter.notifyDataSetChanged();
			}
			
		});
	}


	/**
	 * Stores the tab first, because handleListAppearance and onStart read activeTab to decide
	 * which list to show.
	 */
	private void setActiveTab(String tab) {
		activeTab = tab;
		if (tab.equals(TAB_MY_PLAYLISTS)) {
			recyclerViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
			listViewPlaylistsFormMyPlaylists.setVisibility(View.VISIBLE);
			radioButtonPlaylistsFormMyPlaylists.setChecked(true);
			radioButtonPlaylistsFormNowPlaying.setChecked(false);

			linearLayoutPlaylistsFormNowPlayingHeader.setVisibility(View.GONE);
			relativeLayoutPlaylistsFormMyPlaylistsHeader
					.setVisibility(View.VISIBLE);
			// Loads the playlists or binds the cached ones, and shows the wait message or empty
			// state as needed.
			OpenPlaylistsIfDownloaded();
			
		} else if (tab.equals(TAB_NOW_PLAYING)) {
			recyclerViewPlaylistsFormMyPlaylists.setVisibility(View.VISIBLE);
			listViewPlaylistsFormMyPlaylists.setVisibility(View.GONE);
			radioButtonPlaylistsFormNowPlaying.setChecked(true);
			radioButtonPlaylistsFormMyPlaylists.setChecked(false);
			// Hides the My Playlists wait and empty indicators, which would otherwise remain
			// visible over the Now Playing list.
			loadingView.setVisibility(View.GONE);
			textViewPlaylistsFormMessageWait.setVisibility(View.GONE);
			textviewNoPlayLists.setVisibility(View.GONE);
			
			contentAdapter.updateContenCollection(getMediaPlayerService().getNowPlayingContentCollection());
			
			// The guide overlay appears only the first time Now Playing is opened; saving the flag
			// keeps it hidden on later visits. showHelpScreen can still show it on request.
			GuideScreens guideScreens = UserManager.getInstance().loadHelpInfo();
			if (!guideScreens.isPlaylistGuideOpened()) {
				mNowPlayingHelpLayout.setVisibility(View.VISIBLE);
				guideScreens.setPlaylistGuideOpened(true);
				UserManager.getInstance().saveHelpInfo(guideScreens);
			} else {
				mNowPlayingHelpLayout.setVisibility(View.GONE);
			}
			linearLayoutPlaylistsFormNowPlayingHeader.setVisibility(View.VISIBLE);
			relativeLayoutPlaylistsFormMyPlaylistsHeader.setVisibility(View.GONE);

			// Saving is offered only when the queue isn't already a saved playlist.
			if(getMediaPlayerService().getNowPlayingPlaylist() != null)
				imageViewPlaylistsNowPlayingFormSave.setVisibility(View.GONE);
			else
				imageViewPlaylistsNowPlayingFormSave.setVisibility(View.VISIBLE);
			
			Locale currentLocale = getResources().getConfiguration().locale;
			
			// The recycler is handed the adapter's list before the adapter is attached. Drag is
			// set again from isEditClicked so that edit mode survives a tab switch.
			recyclerViewPlaylistsFormMyPlaylists.setBindedList(contentAdapter.getList());
			recyclerViewPlaylistsFormMyPlaylists.setAdapter(contentAdapter);
			recyclerViewPlaylistsFormMyPlaylists.setDragEnabbled(isEditClicked);
		}
	}

	/**
	 * Buffering causes no change in the list.
	 */
	@Override
	public void onContentBuffering(Content current) {
		
	}

	@Override
	public void onContentPlaying(Content current) {
		if ( current != null){
			// Converts the list index into a child index by subtracting the first visible
			// position, e.g. item 7 with item 5 at the top gives child 2. Rows that are off
			// screen, or content not in the list (indexOf gives -1), yield an out-of-range index,
			// for which getChildAt returns null, so nothing changes.
			int position = contentAdapter.getList().indexOf(current);
			int positionInView = position - ((LinearLayoutManager) recyclerViewPlaylistsFormMyPlaylists.getLayoutManager()).findFirstVisibleItemPosition() ;
		    View view = recyclerViewPlaylistsFormMyPlaylists.getChildAt(positionInView);
		    if (view != null){
			    LinearLayout contentIsCurrentlyPlaying = (LinearLayout) view.findViewById(R.id.nowPlayingContentIndicator);
			    if (contentIsCurrentlyPlaying != null){
			    	// The indicator is shown only when this content's code matches the id the
			    	// player reports as current.
			    	boolean isPlayingContentVisiable = current.getCode().equals(getMediaPlayerService().getCurrentContenId());
			    	contentIsCurrentlyPlaying.setVisibility(isPlayingContentVisiable ?View.VISIBLE :View.GONE );
				}
			}
		}
	}

	@Override
	public void onContentComplete(Content completed, Throwable t) {
		// Uses the same index mapping as onContentPlaying, here to hide the indicator on the
		// finished row if it is on screen.
		if (completed != null){
			int position = contentAdapter.getList().indexOf(completed);
	        int positionInView = position - ((LinearLayoutManager) recyclerViewPlaylistsFormMyPlaylists.getLayoutManager()).findFirstVisibleItemPosition() ;
	        View view = recyclerViewPlaylistsFormMyPlaylists.getChildAt(positionInView);
	        if (view != null){
		        LinearLayout contentIsCurrentlyPlaying = (LinearLayout) view.findViewById(R.id.nowPlayingContentIndicator);
			    if (contentIsCurrentlyPlaying != null)
			    	contentIsCurrentlyPlaying.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected boolean hasHelpScreen() {
		return true;
	}
	
	@Override
	protected void showHelpScreen() {
		mNowPlayingHelpLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root container after the base teardown.
		unbindDrawables(findViewById(R.id.layoutMainContainerPlaylists));
	}
	
	
}
