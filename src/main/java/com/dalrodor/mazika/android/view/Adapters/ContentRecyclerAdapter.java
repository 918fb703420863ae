/*
 * Shows a track list from a ContentCollection as a draggable recycler list. Each row shows the
 * name, "artist | album", the duration and the album cover, plus favorite, RBT, share, download
 * and delete buttons. A swipe slides a row's options panel into view, and a tap starts playback
 * from that row. Two fields, selectedPosition and linearLayoutPlaylistsItemOptionsSelected, track
 * the one row whose panel is open; rows read them on every bind and swipe listeners write them
 * back through setSelectedPosition. callingScreen decides whether play and delete act on a saved
 * playlist or on the now-playing collection. getItemView repeats the row logic of
 * ContentViewHolder.bind for callers that pass in a reusable row view.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PlaylistActivity;
import com.dalrodor.mazika.android.view.QuickMenuSwipeTouchListener;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.dragginglist.DraggableRecyclerAdapter;
import com.dalrodor.mazika.android.view.dragginglist.DynamicRecyclerView;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.util.List;

/**
 * The base class gets the rows through the overridden getItemsCount, myOnCreateVeiwHolder and
 * myOnBindVeiwHolder, and it gets the list through the constructor and updateObjects.
 */
public class ContentRecyclerAdapter extends DraggableRecyclerAdapter {

	/**
	 * The value -1 means no row has its options panel open, since no bound position can equal it;
	 * deleting from now-playing resets it to this value.
	 */
	int selectedPosition = -1;
	MazikaBaseActivity context;
	List<Content> adapterList;
	/**
	 * Tapping a row in NOW_PLAYING mode passes this collection to playCollection, and a confirmed
	 * delete in that mode removes the item directly from its content list, so the caller's
	 * collection changes too.
	 */
	ContentCollection nowPlayingContenCollection;
	/**
	 * When this is true, rows show the edit icon, hide the duration and get no swipe listener, so
	 * they can neither be tapped to play nor swiped open.
	 */
	boolean isEditClicked = false;
	/**
	 * Closed options panels are moved to x = -screenWidth, so this must be at least the row width
	 * to keep them fully off screen.
	 */
	int screenWidth = 0;
	RecyclerView listViewPlaylistsFormMyPlaylists;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private ImageConfiguration mImageConfiguration;
	/**
	 * Only PLAYLIST and NOW_PLAYING change what a tap plays or what a confirmed delete does; any
	 * other value leaves both with just a list refresh.
	 */
	ContentAdapter.CallingScreen callingScreen;
	/**
	 * When this is false the delete icon is hidden. No code here makes it visible, so when this is
	 * true the icon keeps whatever visibility the inflated row gives it.
	 */
	boolean showContentDelete;
	Playlist playlist;
	/**
	 * Call setPlaylistId before a delete is confirmed in PLAYLIST mode, because the remove-song
	 * operation is built with this id.
	 */
	String playlistId;

	/**
	 * This is the options panel of the row at selectedPosition, and swipe listeners get it back
	 * through getSelectedView.
	 */
	View linearLayoutPlaylistsItemOptionsSelected;

	public ContentRecyclerAdapter(MazikaBaseActivity context, ContentCollection nowPlayingContenCollection, boolean isEditClicked,
			int screenWidth, DynamicRecyclerView listViewPlaylistsFormMyPlaylists, ContentAdapter.CallingScreen callingScreen,
			boolean showContentDelete, Playlist playlist) {
		// The base class and adapterList start out holding the same list that the collection
		// returns.
		super(context, nowPlayingContenCollection.getContentList());
		this.context = context;
		this.nowPlayingContenCollection = nowPlayingContenCollection;
		this.adapterList = nowPlayingContenCollection.getContentList();
		this.isEditClicked = isEditClicked;
		this.screenWidth = screenWidth;
		this.listViewPlaylistsFormMyPlaylists = listViewPlaylistsFormMyPlaylists;

		// The dimension resource is cast to int, which cuts off any fraction, and the same value
		// is used as both the width and the height of the requested cover image.
		this.mImageThumbSize = (int) context.getResources().getDimension(R.dimen.playlists_now_playing_item_height);
		this.mImageFetcher = context.getImageFetcher();
		mImageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize,
				context, R.drawable.place_holder);

		this.callingScreen = callingScreen;
		this.showContentDelete = showContentDelete;
		this.playlist = playlist;

	}

	public List<Content> getList() {
		return adapterList;
	}

	/**
	 * Both nowPlayingContenCollection and the base class's list are replaced, so delete and
	 * playback keep using the collection that is on screen.
	 */
	public void updateContenCollection(ContentCollection nowPlaying) {
		this.nowPlayingContenCollection = nowPlaying;
		adapterList = nowPlaying.getContentList();
		updateObjects(adapterList);
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	/**
	 * This does not rebind anything itself; the new mode applies only to rows bound after the
	 * call.
	 */
	public void setIsEditClicked(boolean isEditClicked) {
		this.isEditClicked = isEditClicked;
	}

	/**
	 * The swipe listeners call this to record the newly opened row, and bind and getItemView read
	 * both values back on their next pass.
	 */
	public void setSelectedPosition(int position, View linearLayoutTracksFormOptionsSelected) {
		selectedPosition = position;
		this.linearLayoutPlaylistsItemOptionsSelected = linearLayoutTracksFormOptionsSelected;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Looks up the row's child views once per inflated row; bind then sets every view's state
	 * again, because a recycled holder still carries what the previous item set.
	 */
	public class ContentViewHolder extends RecyclerView.ViewHolder {

		LinearLayout linearlayoutPlaylistsNowPlayingItemOptions;
		ImageView imageViewPlaylistsNowPlayingItemIconEdit;
		TextView songNameView;
		TextView songDescView;
		TextView durationView;
		ImageView albumCoverView;
		ImageView favoritePlaylistsNowPlayingItemImageView;
		ImageView deletePlaylistsNowPlayingItemImageView;
		ImageView imageViewPlaylistsNowPlayingRbt;
		ImageView imageViewPlaylistsNowPlayingShare;
		ImageView imageViewPlaylistsNowPlayingItemDownload;
		LinearLayout nowPlayingIdicator;

		public ContentViewHolder(View view) {
			super(view);
			linearlayoutPlaylistsNowPlayingItemOptions = (LinearLayout) view.findViewById(R.id.linearlayoutPlaylistsNowPlayingItemOptions);
			imageViewPlaylistsNowPlayingItemIconEdit = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingItemIconEdit);
			songNameView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingName);
			songDescView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingDesc);
			durationView = (TextView) view.findViewById(R.id.textViewPlaylistsNowPlayingItemTrackLength);
			albumCoverView = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingContentImage);
			favoritePlaylistsNowPlayingItemImageView = (ImageView) view.findViewById(R.id.favoritePlaylistsNowPlayingItemImageView);
			deletePlaylistsNowPlayingItemImageView = (ImageView) view.findViewById(R.id.deletePlaylistsNowPlayingItemImageView);
			imageViewPlaylistsNowPlayingRbt = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingRbt);
			imageViewPlaylistsNowPlayingShare = (ImageView) view.findViewById(R.id.imageViewPlaylistsNowPlayingShare);
			imageViewPlaylistsNowPlayingItemDownload = (ImageView) view
					.findViewById(R.id.imageViewPlaylistsNowPlayingItemDownload);
			nowPlayingIdicator = (LinearLayout) view.findViewById(R.id.nowPlayingContentIndicator);
		}

		/**
		 * The caller must bind the holder again whenever the position or the adapter's selection
		 * or edit state changes, because the listeners below capture position and contentItem.
		 */
		public void bind(final Content contentItem, final int position) {
			UiEngine.handleFavoriteButtonUI(contentItem, R.drawable.track_like, R.drawable.track_like_selected,
					favoritePlaylistsNowPlayingItemImageView);

			// handle download
			if (UiEngine.getSystemConfiguration().isDownloadsEnabled()) {
				imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.VISIBLE);
			} else {
				imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.GONE);
			}

			// A TextView scrolls its marquee only while it is selected, so this lets a long
			// "artist | album" line scroll.
			songDescView.setSelected(true);
			if (!showContentDelete) {
				deletePlaylistsNowPlayingItemImageView.setVisibility(View.GONE);
			}

			if (contentItem.hasRBT()) {
				imageViewPlaylistsNowPlayingRbt.setVisibility(View.VISIBLE);
			} else {
				imageViewPlaylistsNowPlayingRbt.setVisibility(View.GONE);
			}

			// Only "en" and "ar" change the title typeface; for any other language the title keeps
			// the typeface it already had.
			if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
				songNameView.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			} else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
				songNameView.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
			}
			songDescView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
			durationView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

			songNameView.setText(contentItem.getName());
			// Both getArtist() and getAlbum() must be non-null here, or building the text throws a
			// NullPointerException.
			songDescView.setText(contentItem.getArtist().getName() + " | " + contentItem.getAlbum().getName());
			durationView.setText(contentItem.getDurationString());
			mImageFetcher.loadAlbumCover(contentItem.getAlbum(), albumCoverView, mImageConfiguration);

			// handle content playing
			boolean isCurrentPlayingItem = contentItem.getCode().equals(context.getMediaPlayerService().getCurrentContenId());
			this.nowPlayingIdicator.setVisibility(isCurrentPlayingItem ? View.VISIBLE : View.GONE);

			if (isEditClicked) {
				itemView.setOnTouchListener(null);
				imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.VISIBLE);
				durationView.setVisibility(View.GONE);
			} else {
				imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.GONE);
				durationView.setVisibility(View.VISIBLE);
				// The listener is given this row's panel and position, and it reads and writes the
				// adapter's selection through the overrides below.
				itemView.setOnTouchListener(
						new QuickMenuSwipeTouchListener(linearlayoutPlaylistsNowPlayingItemOptions, position,
								listViewPlaylistsFormMyPlaylists, screenWidth) {

							@Override
							public void setSelectedPosition(int position, View selectedPosisiton) {
								ContentRecyclerAdapter.this.setSelectedPosition(position, selectedPosisiton);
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
								// A tap on the row whose panel is open does nothing. Any other tap
								// plays from the tapped position, then rebinds every row so the
								// now-playing indicator is worked out again.
								if (position != selectedPosition) {
									if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
										context.getMediaPlayerService().playPlaylist(position, playlist);
									} else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
										context.getMediaPlayerService().playCollection(position, nowPlayingContenCollection,
												context.getMediaPlayerService().getNowPlayingCollectionName());
									}
									notifyDataSetChanged();
								}
							}
						});
			}

			// Because holders are recycled, both branches are needed: the selected row's panel is
			// shown at x = 0, and every other panel is pushed left by the screen width (for
			// screenWidth 1080, to x = -1080).
			if (selectedPosition == position) {
				linearlayoutPlaylistsNowPlayingItemOptions.setX(0);
				// The panel view is recorded again on each bind, because the selected row may now
				// sit in a different holder than the one that was swiped.
				linearLayoutPlaylistsItemOptionsSelected = linearlayoutPlaylistsNowPlayingItemOptions;
			} else {
				linearlayoutPlaylistsNowPlayingItemOptions.setX(screenWidth * -1);
			}

			favoritePlaylistsNowPlayingItemImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiEngine.handleFavoriteButtonClick(context, R.drawable.track_like, R.drawable.track_like_selected, contentItem,
							favoritePlaylistsNowPlayingItemImageView);
				}
			});

			imageViewPlaylistsNowPlayingRbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					UiEngine.rbtClick(contentItem, context);
				}
			});

			imageViewPlaylistsNowPlayingShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiEngine.shareButtonClick(context, contentItem);
				}
			});

			imageViewPlaylistsNowPlayingItemDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserManager.getInstance().downloadContent(contentItem, context);
				}
			});

			// Asks for confirmation, naming the track, before removing it.
			deletePlaylistsNowPlayingItemImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(context.getResources().getString(R.string.delete_song_alert_confirmation) + " "
							+ contentItem.getName() + "?");

					builder.setPositiveButton(context.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int whichButton) {
									// In PLAYLIST mode the removal is sent as an update operation
									// with the activity as its observer; the local list is left as
									// it is and the adapter is only refreshed.
									if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
										UpdatePlaylistOperation updatePlaylistOperation = new UpdatePlaylistOperation(
												PlaylistActivity.REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG, true, context, playlistId,
												contentItem, UpdatePlaylistOperation.UpdateOpeartion.REMOVE_SONG);
										updatePlaylistOperation.addRequsetObserver(context);
										updatePlaylistOperation.execute();
									} else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
										// The item is removed at the position captured at bind
										// time; with five items, deleting position 2 shifts items
										// 3 and 4 down to 2 and 3. The selection is cleared
										// because the open panel's index no longer matches its
										// row.
										nowPlayingContenCollection.getContentList().remove(position);
										adapterList = nowPlayingContenCollection.getContentList();
										updateObjects(adapterList);
										selectedPosition = -1;
									}
									notifyDataSetChanged();
								}
							});
					builder.setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int whichButton) {
									dialog.dismiss();
								}
							});

					builder.create();

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * A null list counts as empty, so the base class sees zero rows instead of a
	 * NullPointerException.
	 */
	@Override
	public int getItemsCount() {
		return (adapterList != null) ? adapterList.size() : 0;
	}

	@Override
	public void myOnBindVeiwHolder(RecyclerView.ViewHolder viewHolder, int position) {
		((ContentViewHolder) viewHolder).bind((Content) this.getEntity(position), position);
	}

	@Override
	public RecyclerView.ViewHolder myOnCreateVeiwHolder(ViewGroup view, int postion) {
		// The row is inflated with its parent, so the root layout params apply, but not attached
		// to it; the RecyclerView attaches the row itself.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return new ContentViewHolder(inflater.inflate(R.layout.playlists_now_playing_item, view, false));
	}

	/**
	 * Builds a row the way bind does, but finds the child views again on every call and always
	 * hides the share button. A passed-in itemView is reused; if it is null, a new row is
	 * inflated.
	 */
	public View getItemView(final int position, View itemView, ViewGroup viewG) {
		if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.playlists_now_playing_item, viewG, false);
		}

		// Reads from adapterList directly, so the position must lie within the list as it is now.
		final Content contentItem = adapterList.get(position);

		// Views
		LinearLayout linearlayoutPlaylistsNowPlayingItemOptions = (LinearLayout) itemView
				.findViewById(R.id.linearlayoutPlaylistsNowPlayingItemOptions);
		ImageView imageViewPlaylistsNowPlayingItemIconEdit = (ImageView) itemView
				.findViewById(R.id.imageViewPlaylistsNowPlayingItemIconEdit);
		TextView songNameView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingName);
		TextView songDescView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingDesc);
		TextView durationView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingItemTrackLength);
		ImageView albumCoverView = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingContentImage);
		final ImageView favoritePlaylistsNowPlayingItemImageView = (ImageView) itemView
				.findViewById(R.id.favoritePlaylistsNowPlayingItemImageView);
		ImageView deletePlaylistsNowPlayingItemImageView = (ImageView) itemView
				.findViewById(R.id.deletePlaylistsNowPlayingItemImageView);
		ImageView imageViewPlaylistsNowPlayingRbt = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingRbt);
		ImageView imageViewPlaylistsNowPlayingShare = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingShare);
		ImageView imageViewPlaylistsNowPlayingItemDownload = (ImageView) itemView
				.findViewById(R.id.imageViewPlaylistsNowPlayingItemDownload);
		// Unlike bind, this path always hides the share button, although a click listener is still
		// set on it below.
		imageViewPlaylistsNowPlayingShare.setVisibility(View.GONE);

		UiEngine.handleFavoriteButtonUI(contentItem, R.drawable.track_like, R.drawable.track_like_selected,
				favoritePlaylistsNowPlayingItemImageView);

		// handle download
		if (UiEngine.getSystemConfiguration().isDownloadsEnabled()) {
			imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.VISIBLE);
		} else {
			imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.GONE);
		}

		songDescView.setSelected(true);
		if (!showContentDelete) {
			deletePlaylistsNowPlayingItemImageView.setVisibility(View.GONE);
		}

		if (contentItem.hasRBT()) {
			imageViewPlaylistsNowPlayingRbt.setVisibility(View.VISIBLE);
		} else {
			imageViewPlaylistsNowPlayingRbt.setVisibility(View.GONE);
		}

		if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
			songNameView.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
		} else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			songNameView.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
		}
		songDescView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
		durationView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

		songNameView.setText(contentItem.getName());
		songDescView.setText(contentItem.getArtist().getName() + " | " + contentItem.getAlbum().getName());
		durationView.setText(contentItem.getDurationString());
		mImageFetcher.loadAlbumCover(contentItem.getAlbum(), albumCoverView, mImageConfiguration);

		// handle content playing
		LinearLayout nowPlayingIdicator = (LinearLayout) itemView.findViewById(R.id.nowPlayingContentIndicator);

		boolean isCurrentPlayingItem = contentItem.getCode().equals(context.getMediaPlayerService().getCurrentContenId());
		nowPlayingIdicator.setVisibility(isCurrentPlayingItem ? View.VISIBLE : View.GONE);

		if (isEditClicked) {
			itemView.setOnTouchListener(null);
			imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.VISIBLE);
			durationView.setVisibility(View.GONE);
		} else {
			imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.GONE);
			durationView.setVisibility(View.VISIBLE);
			// The row is given a new swipe listener every time it is set up, replacing the one
			// left from the item it showed before.
			itemView.setOnTouchListener(
					new QuickMenuSwipeTouchListener(linearlayoutPlaylistsNowPlayingItemOptions, position,
							listViewPlaylistsFormMyPlaylists, screenWidth) {

						@Override
						public void setSelectedPosition(int position, View selectedPosisiton) {
							ContentRecyclerAdapter.this.setSelectedPosition(position, selectedPosisiton);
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
							// This works like bind: a tap on the open row is ignored, and any
							// other tap starts playback and refreshes all rows.
							if (position != selectedPosition) {
								if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
									context.getMediaPlayerService().playPlaylist(position, playlist);
								} else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
									context.getMediaPlayerService().playCollection(position, nowPlayingContenCollection,
											context.getMediaPlayerService().getNowPlayingCollectionName());
								}
								notifyDataSetChanged();
							}
						}
					});
		}

		// The reused view must have its panel position set again, or it would keep the open or
		// closed state of the item it showed before.
		if (selectedPosition == position) {
			linearlayoutPlaylistsNowPlayingItemOptions.setX(0);
			this.linearLayoutPlaylistsItemOptionsSelected = linearlayoutPlaylistsNowPlayingItemOptions;
		} else {
			linearlayoutPlaylistsNowPlayingItemOptions.setX(screenWidth * -1);
		}

		favoritePlaylistsNowPlayingItemImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiEngine.handleFavoriteButtonClick(context, R.drawable.track_like, R.drawable.track_like_selected, contentItem,
						favoritePlaylistsNowPlayingItemImageView);
			}
		});

		imageViewPlaylistsNowPlayingRbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UiEngine.rbtClick(contentItem, context);
			}
		});

		imageViewPlaylistsNowPlayingShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiEngine.shareButtonClick(context, contentItem);
			}
		});

		imageViewPlaylistsNowPlayingItemDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.getInstance().downloadContent(contentItem, context);
			}
		});

		deletePlaylistsNowPlayingItemImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getResources().getString(R.string.delete_song_alert_confirmation) + " "
						+ contentItem.getName() + "?");

				builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// The playlist update is keyed by playlistId, which setPlaylistId must
						// already have set.
						if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
							UpdatePlaylistOperation updatePlaylistOperation = new UpdatePlaylistOperation(
									PlaylistActivity.REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG, true, context, playlistId, contentItem,
									UpdatePlaylistOperation.UpdateOpeartion.REMOVE_SONG);
							updatePlaylistOperation.addRequsetObserver(context);
							updatePlaylistOperation.execute();
						} else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
							// This removes from the caller's collection and then gives the base
							// class the list again, so getItemsCount and getEntity see the shorter
							// list.
							nowPlayingContenCollection.getContentList().remove(position);
							adapterList = nowPlayingContenCollection.getContentList();
							updateObjects(adapterList);
							selectedPosition = -1;
						}
						// This runs in both modes, so every row is bound again with its new
						// position.
						notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.dismiss();
					}
				});

				builder.create();

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// The caller gets back the same view it passed in, or the new one if it passed null.
		return itemView;
	}

}
