/*
 * Shows a paged feed of recent play items in a pull-to-refresh, load-more list, and lets the user
 * play a song, start a radio channel or add a song to a playlist from a row. doOnCreate starts the
 * first fetch and wires the refresh and load-more gestures. Each gesture starts a
 * FindRecentPlayItemOperation tagged with one of three request id strings. handleRequestFinished
 * tells the replies apart by that id and merges them into socialInfoList. paginationResult holds
 * the latest page and is handed to the next UP or DOWN request, and row clicks reach onClick
 * through tags on the clicked view.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.robocon.DownloadCollectionOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.FindRecentPlayItemOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.model.PaginationResult;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.SocialInfo;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.Adapters.SocialAdapter;
import com.dalrodor.mazika.android.view.dragginglist.PullAndLoadListView;
import com.dalrodor.mazika.android.view.dragginglist.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SocialActivity extends MazikaBaseActivity implements View.OnClickListener {
	/**
	 * Action values that onClick compares against the tag stored under
	 * social_activity_view_tag_action.
	 */
	public static final String VIEW_TAG_ACTION_PLAY = "playItem";
	public static final String VIEW_TAG_ACTION_ADD_TO_PLAYLIST = "addToPlayList";
	/**
	 * Request ids matched with equals in handleRequestFinished: FIRST builds the list, NEW
	 * prepends newer items, and OLD appends older ones.
	 */
	public static final String REQUEST_ID_NEW_FIND = "REQUEST_ID_NEW_FIND";
	public static final String REQUEST_ID_FIRST_FIND = "REQUEST_ID_FIRST_FIND";
	public static final String REQUEST_ID_OLD_FIND = "REQUEST_ID_OLD_FIND";
	PullAndLoadListView listViewSocialFriendsList;
	SocialAdapter socialAdapter;
	/**
	 * Empty footer that only reserves blank space below the last row.
	 */
	LinearLayout btnAddMore;
	List<SocialInfo> socialInfoList;
	ImageView imageViewSocialBack;
	TextView textViewSocialTitle;
	View.OnTouchListener gestureListener;
	/**
	 * Latest page from the backend. Its items are replaced with the whole merged list, and it is
	 * passed to the next UP or DOWN request.
	 */
	PaginationResult paginationResult;
	public static final int listLimit = 20;
	
	public SocialActivity(){
		super(R.layout.social, true, true);
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		socialInfoList = new ArrayList<SocialInfo> ();
		// The first request has no page to continue from, so it passes null with LIMIT paging, and
		// its reply is handled under REQUEST_ID_FIRST_FIND.
		FindRecentPlayItemOperation find = new FindRecentPlayItemOperation(REQUEST_ID_FIRST_FIND, true, this,
				null, FindRecentPlayItemOperation.PaginationType.LIMIT);
		find.addRequsetObserver(this);
		find.execute();
		View mainContentView = findViewById(R.id.viewSocialMainContent);
		mainContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));
		imageViewSocialBack = (ImageView) findViewById(R.id.imageViewSocialBack);
		textViewSocialTitle = (TextView) findViewById(R.id.textViewSocialTitle);
		listViewSocialFriendsList = (PullAndLoadListView) findViewById(R.id.listViewSocialFriendsList);
		imageViewSocialBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title font is chosen by locale language, and any language other than en or ar keeps
		// the layout's default typeface.
		if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
			textViewSocialTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
		} else if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			textViewSocialTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
		}
		btnAddMore = new LinearLayout (this);
		btnAddMore.setMinimumHeight((int) getResources().getDimension(R.dimen.base_activity_emppty_space_height));
		// Added with null data and isSelectable false, so the spacer cannot be clicked or
		// selected.
		listViewSocialFriendsList.addFooterView(btnAddMore, null, false);
		listViewSocialFriendsList.setFooterDividersEnabled(false);
		listViewSocialFriendsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listViewSocialFriendsList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling down asks for items newer than the current paginationResult (UP paging).
				FindRecentPlayItemOperation find = new FindRecentPlayItemOperation(REQUEST_ID_NEW_FIND, false, SocialActivity.this,
						paginationResult, FindRecentPlayItemOperation.PaginationType.UP);
				find.addRequsetObserver(SocialActivity.this);
				find.execute();
			}
		});
		
		listViewSocialFriendsList.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Reaching the end of the list asks for items older than the current
				// paginationResult (DOWN paging).
				FindRecentPlayItemOperation find = new FindRecentPlayItemOperation(REQUEST_ID_OLD_FIND, false, SocialActivity.this,
						paginationResult, FindRecentPlayItemOperation.PaginationType.DOWN);
				find.addRequsetObserver(SocialActivity.this);
				find.execute();
			}
		});
		
		listViewSocialFriendsList.enablePull(true);
	}

	
	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		// Errors go to the base class. On success, the reply is routed by the type of requestId or
		// by its string value.
		if (error == null) {
			// A radio download started in onClick uses the CategoryInfo itself as request id, so
			// it is checked before the string ids, and its collection is handed to the player
			// service.
			if (requestId instanceof CategoryInfo && resulObject instanceof ContentCollection) {
				getMediaPlayerService().playRadioChannel((CategoryInfo)requestId, (ContentCollection)resulObject);
			} else if (requestId.equals(REQUEST_ID_FIRST_FIND) && resulObject instanceof PaginationResult){
				// On the first page its item list becomes socialInfoList itself, so later merges
				// change that same list.
				paginationResult = (PaginationResult)resulObject;
				socialInfoList = paginationResult.getItems();
				socialAdapter = new SocialAdapter(this, socialInfoList, this);
				listViewSocialFriendsList.setAdapter(socialAdapter);
			} else if (requestId.equals(REQUEST_ID_NEW_FIND) && resulObject instanceof PaginationResult){
				// Stop the refresh indicator before merging.
				listViewSocialFriendsList.onRefreshComplete();
				paginationResult = (PaginationResult)resulObject;
				// Inserting at index 0 from the last item backwards keeps the new page's order:
				// new [a,b] on old [c] inserts b, then a, giving a, b, c.
				for (int i=paginationResult.getItems().size()-1;i>=0;i--) {
					socialInfoList.add(0, paginationResult.getItems().get(i));
				}
				paginationResult.setItems(socialInfoList);
				// A new adapter replaces the old one rather than notifying it, which resets the
				// scroll position.
				socialAdapter = new SocialAdapter(this, socialInfoList, this);
				listViewSocialFriendsList.setAdapter(socialAdapter);
			} else if (requestId.equals(REQUEST_ID_OLD_FIND) && resulObject instanceof PaginationResult) {
				listViewSocialFriendsList.onLoadMoreComplete();
				// Save the first visible row and its pixel offset before the adapter is swapped,
				// so the view can return to the same spot; with no child views the offset is 0.
				int index = listViewSocialFriendsList.getFirstVisiblePosition();
		        View v = listViewSocialFriendsList.getChildAt(0);
		        int top = (v == null) ? 0 : v.getTop();
				paginationResult = (PaginationResult)resulObject;
				// An older-items reply may also carry newer items in getInsertedItems. These are
				// prepended in order, as in a refresh, while getItems is appended at the end.
				if (paginationResult.getInsertedItems() != null && paginationResult.getInsertedItems().size()>0) {
					for (int i=paginationResult.getInsertedItems().size()-1;i>=0;i--) {
						socialInfoList.add(0, paginationResult.getInsertedItems().get(i));
					}
				}
				for (int i=0;i<paginationResult.getItems().size();i++) {
					socialInfoList.add(paginationResult.getItems().get(i));
				}
				paginationResult.setItems(socialInfoList);
				socialAdapter = new SocialAdapter(this, socialInfoList, this);
				listViewSocialFriendsList.setAdapter(socialAdapter);
				socialAdapter.notifyDataSetChanged();
				// Restore the scroll position saved before the adapter swap.
				listViewSocialFriendsList.setSelectionFromTop(index, top);				
			}
		} else {
			super.handleRequestFinished(requestId, error, resulObject);
		}
	}

	@Override
	public void onClick(View v) {
		SocialInfo socialInfo = null;
		String action = null;
		// A row stores its SocialInfo and an action string under two tag keys. Views with no
		// SocialInfo tag are ignored.
		Object object = v.getTag(R.id.social_activity_view_tag_object);
		if (object != null && object instanceof SocialInfo) {
			socialInfo = (SocialInfo) object;
			action = (String) v.getTag(R.id.social_activity_view_tag_action);
			if (VIEW_TAG_ACTION_ADD_TO_PLAYLIST.equals(action)) {
				Intent intent = new Intent(this,AddPlaylistActivity.class);
				// The song content goes to AddPlaylistActivity under the extra key content.
				intent.putExtra("content", socialInfo.getContent());
				startActivity(intent);
			} else if (VIEW_TAG_ACTION_PLAY.equals(action)) {
				// A song needs non-null content and type SONG_PLAY. It plays as a one-item
				// playlist named after the song, starting at index 0.
				if (socialInfo.getContent() != null && 
					PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY.equals(socialInfo.getType())) {
					Playlist playlist = new Playlist();
					playlist.addSong(socialInfo.getContent());
					playlist.setName(socialInfo.getContent().getName());
					getMediaPlayerService().playPlaylist(0, playlist);
				} else if (PlaySongRadioOperation.PlaySongRadioEnum.RADIO_START.equals(socialInfo.getType())) {
					// The channel is rebuilt from the item's id, name and image url, and its
					// collection is downloaded with caching value 24. The reply returns to
					// handleRequestFinished with this CategoryInfo as request id.
					CategoryInfo radioChannel = new CategoryInfo(socialInfo.getPlayedItemId());
					radioChannel.setName(socialInfo.getRadioName());
					radioChannel.setImageUrl(socialInfo.getRadioUrl());
					CollectionCachingInfo cachingInfo = new CollectionCachingInfo(ContentCollection.class, radioChannel, 24);
					DownloadCollectionOperation operation = new DownloadCollectionOperation(radioChannel, this, cachingInfo, true);
					operation.addRequsetObserver(this).execute();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawables under the main content view, including the background bitmap set in
		// doOnCreate.
		unbindDrawables(findViewById(R.id.viewSocialMainContent));
	}
}
