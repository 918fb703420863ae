/*
 * Binds a list of Content items to draggable list rows, either for a playlist screen or for the
 * now-playing queue, as chosen by CallingScreen. getItemView fills each row's text, album cover,
 * favourite, RBT, download and delete buttons and the now-playing marker. In edit mode it shows
 * the edit icon; otherwise it attaches a swipe listener that reveals the row's option panel and
 * plays the tapped item. The adapter and every row's swipe listener share selectedPosition and
 * linearLayoutPlaylistsItemOptionsSelected, and setSelectedPosition updates both together. A
 * confirmed delete either sends a playlist update request or removes the item from the in-memory
 * now-playing collection.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation.UpdateOpeartion;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PlaylistActivity;
import com.dalrodor.mazika.android.view.QuickMenuSwipeTouchListener;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.UiEngine.Fonts;
import com.dalrodor.mazika.android.view.dragginglist.DraggableAdapter;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.util.List;

public class ContentAdapter extends DraggableAdapter {

	/**
	 * Decides what a tap plays (playPlaylist or playCollection) and what a confirmed delete does
	 * (server request or local removal).
	 */
	public enum CallingScreen {
		PLAYLIST,
		NOW_PLAYING
	};

	MazikaBaseActivity context;
	View linearLayoutPlaylistsItemOptionsSelected;
	ListView listViewPlaylistsFormMyPlaylists;
	List<Content> adapterList;
	/**
	 * -1 means no row has its options panel open; getItemView and the tap handler compare it with
	 * each row's position.
	 */
	int selectedPosition = -1;
	/**
	 * While true, rows show the edit icon and get no touch listener, so swipes and taps do
	 * nothing.
	 */
	boolean isEditClicked = false;
	/**
	 * Only read by the PLAYLIST delete path, so it must be set through setPlaylistId before a song
	 * can be removed from a playlist.
	 */
	String playlistId;
	/**
	 * A closed options panel is moved left by this many pixels, e.g. 1080 gives setX(-1080), which
	 * puts it fully off-screen.
	 */
	int screenWidth = 0;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	CallingScreen callingScreen;
	private ImageConfiguration mImageConfiguration;
	boolean showContentDelete;
	
	Playlist playlist;
	/**
	 * The collection that owns adapterList; now-playing deletes remove from it directly, and
	 * NOW_PLAYING taps pass it to playCollection.
	 */
	ContentCollection nowPlayingContenCollection;

	public ContentAdapter(MazikaBaseActivity context, ContentCollection contentList, boolean isEditClicked, int screenWidth,
			ListView listViewPlaylistsFormMyPlaylists, CallingScreen callingScreen, boolean showContentDelete, Playlist playlist) {
		// The base class gets the same list reference that adapterList holds, so both work on one
		// list.
		super(contentList.getContentList());
		this.context = context;
		this.nowPlayingContenCollection = contentList;
		this.adapterList = contentList.getContentList();
		this.isEditClicked = isEditClicked;
		this.screenWidth = screenWidth;
		this.listViewPlaylistsFormMyPlaylists = listViewPlaylistsFormMyPlaylists;
		// The row-height dimension is used for both width and height, so album thumbnails are
		// loaded square.
		mImageThumbSize = (int) context.getResources().getDimension(R.dimen.playlists_now_playing_item_height);
		mImageFetcher = context.getImageFetcher();
		mImageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, context, R.drawable.place_holder);
		this.callingScreen = callingScreen;
		this.showContentDelete = showContentDelete;
		this.playlist = playlist;
	}

	public List<Content> getList() {
		return adapterList;
	}
	
	/**
	 * Replaces both the collection and the list, then hands the new list to the base class through
	 * updateObjects. selectedPosition is left unchanged.
	 */
	public void updateContenCollection(ContentCollection nowPlaying){
		nowPlayingContenCollection = nowPlaying;
		adapterList = nowPlaying.getContentList();
		
		updateObjects(adapterList);
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}
	
	public void setIsEditClicked(boolean isEditClicked) {
		this.isEditClicked = isEditClicked;
	}

	/**
	 * Called from each row's swipe listener; the stored panel view is later handed back to the
	 * listener through getSelectedView.
	 */
	public void setSelectedPosition(int position, View linearLayoutTracksFormOptionsSelected) {
		selectedPosition = position;
		linearLayoutPlaylistsItemOptionsSelected = linearLayoutTracksFormOptionsSelected;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getItemsCount() {
		// A null list counts as zero rows.
		return adapterList != null ? adapterList.size() : 0;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are recycled, so every per-item property below is set again for each position
			// rather than only on inflate.
			view = LayoutInflater.from(context).inflate(R.layout.playlists_now_playing_item, parent, false);
		}
		final Content contentItem = adapterList.get(position);

		LinearLayout linearlayoutPlaylistsNowPlayingItemOptions = (LinearLayout) view.findViewById(R.id.linearlayoutPlaylistsNowPlayingItemOptions);
		ImageView imageViewPlaylistsNowPlayingItemIconEdit = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingItemIconEdit);
		TextView songNameView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingName);
		TextView songDescView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingDesc);
		TextView durationView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingItemTrackLength);
		ImageView albumCoverView = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingContentImage);

		final ImageView favoritePlaylistsNowPlayingItemImageView = (ImageView) view.findViewById(R.id.favoritePlaylistsNowPlayingItemImageView);
		ImageView deletePlaylistsNowPlayingItemImageView = (ImageView) view.findViewById(R.id.deletePlaylistsNowPlayingItemImageView);
		ImageView imageViewPlaylistsNowPlayingRbt = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingRbt);
		ImageView imageViewPlaylistsNowPlayingShare = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingShare);
		ImageView imageViewPlaylistsNowPlayingItemDownload = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingItemDownload);

		// Share is always hidden, although its click listener is still attached further down.
		imageViewPlaylistsNowPlayingShare.setVisibility(View.GONE);

		UiEngine.handleFavoriteButtonUI(contentItem, R.drawable.track_like, R.drawable.track_like_selected, favoritePlaylistsNowPlayingItemImageView);
		
		if (UiEngine.getSystemConfiguration().isDownloadsEnabled())
			imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.VISIBLE);
		else
			imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.GONE);

		songDescView.setSelected(true);

		if(!showContentDelete){
			deletePlaylistsNowPlayingItemImageView.setVisibility(View.GONE);
		}
		
		if (contentItem.hasRBT()) {
			imageViewPlaylistsNowPlayingRbt.setVisibility(View.VISIBLE);
		} else {
			imageViewPlaylistsNowPlayingRbt.setVisibility(View.GONE);
		}

		// Only "en" and "ar" set a typeface; any other language keeps whatever typeface the
		// recycled view already had.
		if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
			songNameView.setTypeface(Fonts.MAVEN_PRO_BOLD);
		} else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			songNameView.setTypeface(Fonts.GE_SS_TEXT_BOLD);
		}
		songDescView.setTypeface(Fonts.HELVETICA_NEUE_LIGHT);
		durationView.setTypeface(Fonts.HELVETICA_NEUE_LIGHT);

		songNameView.setText(contentItem.getName());
		// Description reads "Artist | Album".
		songDescView.setText(contentItem.getArtist().getName() + " | " + contentItem.getAlbum().getName());
		durationView.setText(contentItem.getDurationString());
		mImageFetcher.loadAlbumCover(contentItem.getAlbum(), albumCoverView, mImageConfiguration);
		
		//Marking the content that is currently playing
		LinearLayout nowPlayingIdicator = (LinearLayout) view.findViewById(R.id.nowPlayingContentIndicator);
		// Compares this item's code with the id the media player service reports as current, so
		// only the matching row shows the marker.
		boolean isCurrentPlayingItem = contentItem.getCode().equals(context.getMediaPlayerService().getCurrentContenId());
		nowPlayingIdicator.setVisibility(isCurrentPlayingItem ? View.VISIBLE : View.GONE);

		if (isEditClicked) {
			// Clears any swipe listener left over from the row's previous use.
			view.setOnTouchListener(null);
			imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.VISIBLE);
			durationView.setVisibility(View.GONE);

		} else {
			imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.GONE);
			durationView.setVisibility(View.VISIBLE);

			// swipe reveals the item options, a plain tap plays the item
			view.setOnTouchListener(new QuickMenuSwipeTouchListener(linearlayoutPlaylistsNowPlayingItemOptions, position,
					listViewPlaylistsFormMyPlaylists, screenWidth) {

				@Override
				public void setSelectedPosition(int position, View selectedPosisiton) {
					ContentAdapter.this.setSelectedPosition(position, selectedPosisiton);
				}

				@Override
				public View getSelectedView() {
					return linearLayoutPlaylistsItemOptionsSelected;
				}

				@Override
				public int getSelectedPosition() {
					return selectedPosition;
				}

				@Override
				public void onItemClicked(int position) {
					// A tap on the row whose options are open is ignored. Any other tap starts
					// playback at that position, then redraws so the now-playing marker moves.
					if (position != selectedPosition) {
						//Activate the playlist 
						if (callingScreen == CallingScreen.PLAYLIST)
							context.getMediaPlayerService().playPlaylist(position, playlist);
						//Activate the nowPlaying collection
						else if (callingScreen == CallingScreen.NOW_PLAYING) 
							context.getMediaPlayerService().playCollection(position, nowPlayingContenCollection, context.getMediaPlayerService().getNowPlayingCollectionName());
							
						notifyDataSetChanged();
					}
				}

			});
		}

		// The open row's panel sits at x=0 and is re-registered as the selected view, because
		// recycling may have bound it to a different view object.
		if (selectedPosition == position) {
			linearlayoutPlaylistsNowPlayingItemOptions.setX(0);
			linearLayoutPlaylistsItemOptionsSelected = linearlayoutPlaylistsNowPlayingItemOptions;
		} else {
			linearlayoutPlaylistsNowPlayingItemOptions.setX(screenWidth * -1);
		}

		favoritePlaylistsNowPlayingItemImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiEngine.handleFavoriteButtonClick(context, R.drawable.track_like, R.drawable.track_like_selected, contentItem,
						favoritePlaylistsNowPlayingItemImageView);
			}
		});

		imageViewPlaylistsNowPlayingRbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiEngine.rbtClick(contentItem, context);
			}
		});

		imageViewPlaylistsNowPlayingShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiEngine.shareButtonClick(context, contentItem);
			}
		});
		
		imageViewPlaylistsNowPlayingItemDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					UserManager.getInstance().downloadContent(contentItem, context);
			}
		});
		deletePlaylistsNowPlayingItemImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Builds a message such as "<confirmation text> SongName?".
				builder.setMessage(context.getResources().getString(R.string.delete_song_alert_confirmation) + " " + contentItem.getName() + "?");
				builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if(callingScreen == CallingScreen.PLAYLIST){
							// On the playlist screen the list is not changed here. A REMOVE_SONG
							// request is sent for playlistId, and the activity is registered as
							// its observer.
							UpdatePlaylistOperation updatePlaylistOperation = new UpdatePlaylistOperation(
									PlaylistActivity.REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG, true, context, 
									playlistId, contentItem, UpdateOpeartion.REMOVE_SONG);
							
							updatePlaylistOperation.addRequsetObserver(context);
							updatePlaylistOperation.execute();
						}else if (callingScreen == CallingScreen.NOW_PLAYING){
							// Removes by the position captured when this row was bound, re-reads
							// the list and passes it to the base class. It then resets
							// selectedPosition so no panel counts as open.
							nowPlayingContenCollection.getContentList().remove(position);
							adapterList = nowPlayingContenCollection.getContentList();
							updateObjects(adapterList);
							selectedPosition = -1;
						}
						
						// Runs for both screens; for PLAYLIST it only redraws the unchanged list.
						notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// The dialog only appears after show(); OK runs the removal above and Cancel just
				// dismisses it.
				AlertDialog dialog = builder.create();
				dialog = builder.create();
				dialog.show();
			}
		});

		return view;
	}

}
