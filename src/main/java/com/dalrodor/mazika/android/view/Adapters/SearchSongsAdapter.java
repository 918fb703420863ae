/*
 * Binds the songs of a content collection to list rows, one row per entry of the collection's
 * content list. Each row shows the name, "artist | album", the duration and a now-playing marker,
 * and wires its favorite, add-to-playlist, download and RBT buttons to shared helpers. A swipe
 * listener on every row reports the row whose hidden options panel is open back through
 * setSelectedPosition. getView reads that shared selectedPosition to slide each panel in or out,
 * so the selection survives row recycling. setContentCollectionTracks must be called before rows
 * can appear; until then getCount reports zero.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.AddPlaylistActivity;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.QuickMenuSwipeTouchListener;
import com.dalrodor.mazika.android.view.UiEngine;

import java.util.List;

import net.cysalix.android.common.helper.FontUtils;

public class SearchSongsAdapter extends BaseAdapter {
    int screenWidth;
    private final MazikaBaseActivity activity;
    /**
     * Position of the row whose options panel is open; -1 means none, so no position matches in
     * getView and every panel stays hidden.
     */
    int selectedPosition = -1;
    ContentCollection contentCollectionTracks;
    List<Content> songsList;
    ListView listViewSongs;
    /**
     * Options panel of the selected row, handed to each row's swipe listener through
     * getSelectedView.
     */
    View linearLayoutTracksFormOptionsSelected;
    /**
     * Passed to playCollection together with the collection when a row is tapped; it stays empty
     * unless setCollectionName is called.
     */
    String collectionName = "";

    public SearchSongsAdapter(MazikaBaseActivity activity, int screenWidth, ListView listViewSongs) {

        this.activity = activity;
        this.screenWidth = screenWidth;
        this.listViewSongs = listViewSongs;
    }

    public void setCollectionName(String collName) {
        collectionName = collName;
    }

    public ContentCollection getContentCollection() {
        return contentCollectionTracks;
    }

    public List<Content> getSongsList() {
        return songsList;
    }

    /**
     * Caches the collection's content list in songsList at this moment; a null collection fails
     * here because its list is read at once.
     */
    public void setContentCollectionTracks(ContentCollection contentCollection) {
        contentCollectionTracks = contentCollection;
        songsList = contentCollectionTracks.getContentList();
    }

    @Override
    public int getCount() {
        // A null collection gives zero rows, so the list never asks getView for a row before a
        // collection is set.
        return (contentCollectionTracks != null) ? contentCollectionTracks.getContentList().size() : 0;
    }

    public void setSelectedPosition(int position, View selectedView) {
        selectedPosition = position;
        linearLayoutTracksFormOptionsSelected = selectedView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Object getItem(int position) {
        return (contentCollectionTracks != null) ? contentCollectionTracks.getContentList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // The list recycles rows, so everything below resets each view's state and listeners for
        // the current position.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.tracks, parent, false);
        }
        LinearLayout linearLayoutTracksFormOptions = (LinearLayout) row.findViewById(R.id.linearLayoutTracksFormOptions);
        LinearLayout linearLayoutTracksFormTrack = (LinearLayout) row.findViewById(R.id.linearLayoutTrackFormTrack);

        ImageView imageViewTracksFavorite = (ImageView) row.findViewById(R.id.imageViewTracksFavorite);
        ImageView imageViewTracksAdd = (ImageView) row.findViewById(R.id.imageViewTracksAdd);
        ImageView imageViewTracksRbt = (ImageView) row.findViewById(R.id.imageViewTracksRbt);
        ImageView imageViewTracksShare = (ImageView) row.findViewById(R.id.imageViewTracksShare);
        ImageView imageViewTracksDownload = (ImageView) row.findViewById(R.id.imageViewTracksDownload);
        // The share button is always hidden, although its click listener is still attached below.
        imageViewTracksShare.setVisibility(View.GONE);

        // Final so the click listeners below capture this position's song, not the song a recycled
        // row shows later.
        final Content song = contentCollectionTracks.getContentList().get(position);
        if (UiEngine.getSystemConfiguration().isDownloadsEnabled())
            imageViewTracksDownload.setVisibility(View.VISIBLE);
        else
            imageViewTracksDownload.setVisibility(View.GONE);
        imageViewTracksAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(activity, AddPlaylistActivity.class);
                // The song travels to AddPlaylistActivity as the "content" extra, which requires
                // Content to be serializable or parcelable.
                myIntent.putExtra("content", song);
                activity.startActivity(myIntent);
            }
        });
        UiEngine.handleFavoriteButtonUI(song, R.drawable.track_like, R.drawable.track_like_selected,
                imageViewTracksFavorite);
        if (song.hasRBT())
            imageViewTracksRbt.setVisibility(View.VISIBLE);
        else
            imageViewTracksRbt.setVisibility(View.GONE);
        imageViewTracksFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UiEngine.handleFavoriteButtonClick(activity, R.drawable.track_like, R.drawable.track_like_selected,
                        song, imageViewTracksFavorite);
            }
        });

        imageViewTracksDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserManager.getInstance().downloadContent(song, activity);
            }
        });
        imageViewTracksRbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiEngine.rbtClick(song, activity);
            }
        });

        imageViewTracksShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UiEngine.shareButtonClick(activity, song);
            }
        });
        FontUtils.setCustomFont(linearLayoutTracksFormTrack, UiEngine.Fonts.HELVETICA_NEUE);
        // A new swipe listener replaces the old one on each bind; its overrides read and write the
        // adapter's shared selection, so only one row's panel is tracked at a time.
        row.setOnTouchListener(new QuickMenuSwipeTouchListener(linearLayoutTracksFormOptions, position, listViewSongs,
                screenWidth) {

            @Override
            public void setSelectedPosition(int position, View selectedPosisiton) {
                SearchSongsAdapter.this.setSelectedPosition(position, selectedPosisiton);
            }

            @Override
            public View getSelectedView() {
                return linearLayoutTracksFormOptionsSelected;
            }

            @Override
            public int getSelectedPosition() {
                return selectedPosition;
            }

            @Override
            public void onItemClicked(int itemPosition) {
                // Tapping the row whose options are open starts no playback; any other tap plays
                // the whole collection, passing the tapped index.
                if (itemPosition != selectedPosition) {
                    activity.getMediaPlayerService().playCollection(itemPosition, contentCollectionTracks,
                            collectionName);
                }
            }
        });

        // The panel's x must be set on every bind because a recycled row may carry an open panel
        // from another position. With screenWidth 1080, unselected rows get x = -1080, which
        // places the panel a full screen width to the left, out of view.
        if (selectedPosition == position) {
            linearLayoutTracksFormOptions.setX(0);
            linearLayoutTracksFormOptionsSelected = linearLayoutTracksFormOptions;
        } else {
            linearLayoutTracksFormOptions.setX(-1 * screenWidth);
        }

        TextView textViewTrackItemName = (TextView) linearLayoutTracksFormTrack
                .findViewById(R.id.artistDetailsItemName);
        TextView textViewTrackItemDetails = (TextView) linearLayoutTracksFormTrack
                .findViewById(R.id.artistDetailsItemDetails);
        TextView textViewTrackItemTime = (TextView) linearLayoutTracksFormTrack
                .findViewById(R.id.artistDetailsItemRightInfo);
        textViewTrackItemName.setTextColor(activity.getResources().getColor(R.color.white));
        textViewTrackItemDetails.setTextColor(activity.getResources().getColor(R.color.white));
        textViewTrackItemTime.setTextColor(activity.getResources().getColor(R.color.white));

        textViewTrackItemName.setText(song.getName());
        // getView requires every song to have an artist and an album for this line.
        textViewTrackItemDetails.setText(song.getArtist().getName() + " | " + song.getAlbum().getName());
        textViewTrackItemTime.setText(song.getDurationString());

        // Selecting the text views lets long names marquee-scroll when the layout asks for marquee
        // ellipsizing.
        textViewTrackItemName.setSelected(true);
        textViewTrackItemDetails.setSelected(true);

        Content contentItem = songsList.get(position);
        LinearLayout layoutTracks = (LinearLayout) row.findViewById(R.id.nowPlayinglayoutTracks);
        ImageView tracksNotPlayingImage = (ImageView) row.findViewById(R.id.imageViewTracksNotPlayingIcon);

        // The marker shows only when this song's code equals the player's current content id and
        // the player is playing; a paused current song shows the not-playing icon.
        boolean isNowPlaying = false;
        if (contentItem.getCode().equals(activity.getMediaPlayerService().getCurrentContenId()))
            if (activity.getMediaPlayerService().isPlaying()) {
                isNowPlaying = true;
            }

        layoutTracks.setVisibility(isNowPlaying ? View.VISIBLE : View.GONE);
        tracksNotPlayingImage.setVisibility(isNowPlaying ? View.GONE : View.VISIBLE);

        return row;
    }
}
