/*
 * Shows the contents of a playlist or of the now-playing collection as RecyclerView rows that can
 * be reordered by drag in edit mode and that reveal a sliding options bar when swiped outside edit
 * mode. The constructor copies the collection's content list into adapterList, and bind reads the
 * shared fields isEditClicked, selectedPosition and callingScreen to decide what each row shows.
 * The swipe listener and the rebinding of the selected row both report the open options bar back
 * through setSelectedPosition and linearLayoutPlaylistsItemOptionsSelected. A tap on a closed row
 * starts playback, and the delete button removes the song through a backend request or directly
 * from the collection, depending on callingScreen.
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
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.s2c.android.bitmaploader.ImageConfiguration;
import com.s2c.android.bitmaploader.ImageFetcher;

import java.util.List;

import net.cysalix.android.common.helper.Logger;

public class PlaylistAdapter  extends RecyclerView.Adapter<PlaylistAdapter.ContentViewHolder>
        implements DraggableItemAdapter<PlaylistAdapter.ContentViewHolder> {

    /**
     * The activity doubles as the image fetcher source, the media player service access point and
     * the observer of playlist update requests.
     */
    MazikaBaseActivity context;

    /**
     * The options bar that is currently slid into view, or the last one recorded; the swipe
     * listener reads it to know which bar to close.
     */
    View linearLayoutPlaylistsItemOptionsSelected;

    ContentCollection nowPlayingContenCollection;

    /**
     * Position of the row whose options bar is open; -1 means no row is open.
     */
    int selectedPosition = -1;

    /**
     * When true, rows show the drag handle instead of the duration and get no swipe listener.
     */
    boolean isEditClicked = false;

    /**
     * Used as the hidden offset of each options bar, which sits one screen width to the left of
     * its row when closed.
     */
    int screenWidth = 0;

    // The playlist that is played when an item is clicked on the playlist screen.
    Playlist playlist;

    /**
     * The List (adapterList), which contains all Content - items of the Adapter to show in the Playlist.
     */
    public List<Content> adapterList;

    // The list view showing the items, used by the swipe menu.
    RecyclerView listViewPlaylistsFormMyPlaylists;

    /**
     * Square thumbnail side in pixels, taken from the row height dimension so the cover fills the
     * row.
     */
    private int mImageThumbSize;

    private ImageFetcher mImageFetcher;

    private ImageConfiguration mImageConfiguration;

    /**
     * Needed by the delete action in PLAYLIST mode; it stays null unless setPlaylistId is called
     * before a delete.
     */
    String playlistId;

    /**
     * Picks both the playback call made on a tap and the way a song is deleted.
     */
    ContentAdapter.CallingScreen callingScreen;

    // flag, to indicate if the delete button should be shown for the element
    boolean showContentDelete;

    /**
     * Constructor to create a new PlaylistAdapter, to handle the ContentCollection and show the contents
     *
     * @param context         instance of the MazikaBaseActivity
     * @param nowPlay         containing all contents of this ContentCollection
     * @param isEditClicked   Indicator, if the Playlist is in edit mode (true) or not (false)
     * @param screenWidth     the width of the screen, which shows this List of Content (used to position the
     *                        option menu of each item)
     */
    public PlaylistAdapter(MazikaBaseActivity context, ContentCollection nowPlay,
                           boolean isEditClicked, int screenWidth,
                           RecyclerView listViewPlaylistsFormMyPlaylists,
                           ContentAdapter.CallingScreen callingScreen, boolean showContentDelete,
                           Playlist thePlaylist) {
        this.context = context;
        nowPlayingContenCollection = nowPlay;
        this.adapterList = nowPlay.getContentList();
        this.isEditClicked = isEditClicked;
        this.screenWidth = screenWidth;
        this.listViewPlaylistsFormMyPlaylists = listViewPlaylistsFormMyPlaylists;
        // getDimension returns pixels as a float, so the cast truncates any fraction.
        mImageThumbSize = (int) context.getResources().getDimension(R.dimen.playlists_now_playing_item_height);
        mImageFetcher = context.getImageFetcher();
        mImageConfiguration = new ImageConfiguration(false, false, mImageThumbSize, mImageThumbSize, context,
                R.drawable.place_holder);
        this.callingScreen = callingScreen;
        this.showContentDelete = showContentDelete;
        this.playlist = thePlaylist;
        // Rows are identified by the hash of each content code in getItemId, which lets
        // RecyclerView follow the same row across drag moves.
        setHasStableIds(true);
    }

    /**
     * Swaps the backing list only; the caller has to trigger a refresh for the rows to change.
     */
    public void updateContenCollection(ContentCollection nowPlaying) {
        this.nowPlayingContenCollection = nowPlaying;
        this.adapterList = nowPlayingContenCollection.getContentList();
    }

    public void setPlaylistId(String id) {
        this.playlistId = id;
    }

    public void setIsEditClicked(boolean isEditClicked) {
        this.isEditClicked = isEditClicked;
    }

    /**
     * Called by the swipe listener when a row's options bar opens, and read back through
     * getSelectedPosition and getSelectedView.
     */
    public void setSelectedPosition(int pos, View linearLayoutTracksFormOptionsSelected) {
        selectedPosition = pos;
        this.linearLayoutPlaylistsItemOptionsSelected = linearLayoutTracksFormOptionsSelected;
    }

    /**
     * @return the Position of the item whose option menu is open
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The List (adapterList), which contains all Content - items of the Adapter to show in the Playlist.
     */
    public List<Content> getList() {
        return adapterList;
    }

    /**
     * Sets the edit mode, in which items can be dragged, and refreshes the list.
     *
     * @param enable true to enable dragging
     */
    public void setDragEnabbled(boolean enable) {
        // A full refresh is needed because every bound row must show or hide its drag handle and
        // swipe listener.
        this.isEditClicked = enable;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Two entries with the same code produce the same id, and so do two different codes whose
        // hashes collide.
        return adapterList.get(position).getCode().hashCode();
    }

    @Override
    public boolean onCheckCanStartDrag(ContentViewHolder holder, int x, int y) {
        // A drag may start only when the touch falls strictly inside the drag handle's bounds and
        // the handle is visible, which happens only in edit mode. For example, a handle spanning
        // left 20 to right 80 accepts x = 50 but not x = 20.
        Logger.instance().v("MazikaTest", "onCheckCanStartDrag", false);
        boolean isMoveIconNowPlayIndicator = false;
        if (holder.imageViewPlaylistsNowPlayingItemIconEdit.getVisibility() == View.VISIBLE
                && holder.imageViewPlaylistsNowPlayingItemIconEdit.getTop() < y
                && holder.imageViewPlaylistsNowPlayingItemIconEdit.getBottom() > y
                && holder.imageViewPlaylistsNowPlayingItemIconEdit.getLeft() < x
                && holder.imageViewPlaylistsNowPlayingItemIconEdit.getRight() > x) {
            isMoveIconNowPlayIndicator = true;
        }
        return isMoveIconNowPlayIndicator;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ContentViewHolder holder) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Logger.instance().v("PlayList-Adapter", "oNMoveItem: " + fromPosition + " >> " + toPosition, false);
        // Dropping an item on its own place needs no list change or notification.
        if (fromPosition == toPosition) {
            return;
        }

        // The entry is taken out and put back at its drop place. For example, [A, B, C] moved from 0
        // to 2 becomes [B, C, A].
        adapterList.add(toPosition, adapterList.remove(fromPosition));
        // The list has already been reordered, so the notified positions match the data
        // RecyclerView will read next.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return adapterList.size();

    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        // The position is passed along so the swipe listener and the selection check can compare
        // it with selectedPosition.
        holder.bind(adapterList.get(position), position);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ContentViewHolder(inflater.inflate(R.layout.playlists_now_playing_item, viewGroup, false));
    }


    /**
     * Holds one row's views, looked up once per inflated row, and binds a content item to them.
     */
    public class ContentViewHolder extends AbstractDraggableItemViewHolder {

        LinearLayout linearlayoutPlaylistsNowPlayingItemOptions;

        public ImageView imageViewPlaylistsNowPlayingItemIconEdit;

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


        /**
         * All views are found once here so that bind, which runs on each reuse, does not search
         * the layout again.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            linearlayoutPlaylistsNowPlayingItemOptions =
                    (LinearLayout) itemView.findViewById(R.id.linearlayoutPlaylistsNowPlayingItemOptions);

            imageViewPlaylistsNowPlayingItemIconEdit = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingItemIconEdit);
            songNameView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingName);
            songDescView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingDesc);
            durationView = (TextView) itemView.findViewById(R.id.textViewPlaylistsNowPlayingItemTrackLength);
            albumCoverView = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingContentImage);
            favoritePlaylistsNowPlayingItemImageView = (ImageView) itemView.findViewById(R.id.favoritePlaylistsNowPlayingItemImageView);
            deletePlaylistsNowPlayingItemImageView = (ImageView) itemView.findViewById(R.id.deletePlaylistsNowPlayingItemImageView);
            imageViewPlaylistsNowPlayingRbt = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingRbt);
            imageViewPlaylistsNowPlayingShare = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingShare);
            imageViewPlaylistsNowPlayingItemDownload = (ImageView) itemView.findViewById(R.id.imageViewPlaylistsNowPlayingItemDownload);
            nowPlayingIdicator = (LinearLayout) itemView.findViewById(R.id.nowPlayingContentIndicator);
            // The share button is hidden when the row is created, and bind never makes it visible
            // again.
            imageViewPlaylistsNowPlayingShare.setVisibility(View.GONE);
        }

        public void bind(final Content contentItem, final int position) {

            // update the favorite button state:
            UiEngine.handleFavoriteButtonUI(contentItem, R.drawable.track_like, R.drawable.track_like_selected, favoritePlaylistsNowPlayingItemImageView);
            // Each branch sets visibility explicitly so that a recycled row does not keep the
            // state of the content it showed before.
            if (UiEngine.getSystemConfiguration().isDownloadsEnabled()) {
                imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.VISIBLE);
            } else {
                imageViewPlaylistsNowPlayingItemDownload.setVisibility(View.GONE);
            }

            songDescView.setSelected(true);

            // Only the hiding case is handled, so the delete button otherwise keeps its layout
            // visibility.
            if (!showContentDelete) {
                deletePlaylistsNowPlayingItemImageView.setVisibility(View.GONE);
            }

            //handle rbt icon visibility
            if (contentItem.hasRBT()) {
                imageViewPlaylistsNowPlayingRbt.setVisibility(View.VISIBLE);
            } else {
                imageViewPlaylistsNowPlayingRbt.setVisibility(View.GONE);
            }

            // Only English and Arabic locales set the title font; under any other language the
            // title keeps whatever typeface the row already has.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                songNameView.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
            } else if (context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                songNameView.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
            }
            songDescView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
            durationView.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

            songNameView.setText(contentItem.getName());
            // Builds a line such as "Artist | Album".
            songDescView.setText(contentItem.getArtist().getName() + " | " + contentItem.getAlbum().getName());
            durationView.setText(contentItem.getDurationString());

            mImageFetcher.loadAlbumCover(contentItem.getAlbum(), albumCoverView, mImageConfiguration);

            // show playing indicator
            boolean isNowPlayedItem = contentItem.getCode().equals(context.getMediaPlayerService().getCurrentContenId());
            // A row is marked as playing when its content code equals the media player service's
            // current content id, so entries that share a code are marked together.
            nowPlayingIdicator.setVisibility(isNowPlayedItem ? View.VISIBLE : View.GONE);

            // show the buttons for drag and reorder the items
            if (isEditClicked) {
                // no swipe menu while in edit mode
                this.itemView.setOnTouchListener(null);
                // The swipe listener is removed in edit mode so that a swipe does not fight with a
                // drag on the same row.
                imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
            } else {
                imageViewPlaylistsNowPlayingItemIconEdit.setVisibility(View.GONE);
                durationView.setVisibility(View.VISIBLE);
                // add the swipeTouchListener, to show the option buttons when the item is swiped
                this.itemView.setOnTouchListener(
                        new QuickMenuSwipeTouchListener(linearlayoutPlaylistsNowPlayingItemOptions, position, listViewPlaylistsFormMyPlaylists, screenWidth) {

                            @Override
                            public void setSelectedPosition(int pos, View selectedPosisiton) {
                                PlaylistAdapter.this.setSelectedPosition(pos, selectedPosisiton);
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

                                // A tap on the row whose options bar is open does not start
                                // playback; any other row starts playing from its own position.
                                if (position != selectedPosition) {
                                    if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
                                        context.getMediaPlayerService().playPlaylist(position, playlist);
                                    } else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
                                        context.getMediaPlayerService().playCollection(position, nowPlayingContenCollection, context.getMediaPlayerService().getNowPlayingCollectionName());
                                    }
                                    // Refreshes all rows so the now-playing indicator moves to the
                                    // tapped item.
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }

            // Recycled rows are placed explicitly: the selected row's bar sits at x = 0, and every
            // other bar is pushed left by the screen width. With a width of 1080, for example, a
            // closed bar sits at x = -1080.
            if (selectedPosition == position) {
                linearlayoutPlaylistsNowPlayingItemOptions.setX(0);
                // Records this row's bar as the open one, so a rebound selected row can still be
                // closed by the listener.
                linearLayoutPlaylistsItemOptionsSelected = linearlayoutPlaylistsNowPlayingItemOptions;
            } else {
                linearlayoutPlaylistsNowPlayingItemOptions.setX(screenWidth * -1);
            }

            favoritePlaylistsNowPlayingItemImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // handle favorite button click:
                    UiEngine.handleFavoriteButtonClick(context, R.drawable.track_like, R.drawable.track_like_selected, contentItem, favoritePlaylistsNowPlayingItemImageView);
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
                    // The message is the confirmation text followed by the song name and a
                    // question mark.
                    builder.setMessage(context.getResources().getString(R.string.delete_song_alert_confirmation) + " " + contentItem.getName() + "?");
                    builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // In PLAYLIST mode the song is removed by a backend request that uses
                            // playlistId, and the activity observes its result. In NOW_PLAYING
                            // mode the song is taken out of the local collection at once.
                            if (callingScreen == ContentAdapter.CallingScreen.PLAYLIST) {
                                UpdatePlaylistOperation updatePlaylistOperation = new UpdatePlaylistOperation(PlaylistActivity.REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG,
                                        true, context, playlistId, contentItem, UpdatePlaylistOperation.UpdateOpeartion.REMOVE_SONG);
                                updatePlaylistOperation.addRequsetObserver(context);
                                updatePlaylistOperation.execute();
                            } else if (callingScreen == ContentAdapter.CallingScreen.NOW_PLAYING) {
                                // The bound content selects the entry to remove.
                                nowPlayingContenCollection.getContentList().remove(contentItem);
                                adapterList = nowPlayingContenCollection.getContentList();
                                // Clears the selection, since the removed row's position no longer
                                // belongs to the same item.
                                selectedPosition = -1;
                            }
                            // This runs in both modes; in PLAYLIST mode the local list has not
                            // changed yet when it does.
                            notifyDataSetChanged();
                        }
                    });

                    builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create();
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                }
            });
        }
    }



}
