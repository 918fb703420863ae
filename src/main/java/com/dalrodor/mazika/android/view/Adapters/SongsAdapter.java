/*
 * Supplies the rows of a song list from a content collection, recycling or inflating a row in
 * getView, binding it to its song and wiring its action buttons (add to playlist, favorite,
 * download, RBT, share) and a swipe touch listener. The adapter keeps one selected position and
 * that row's options panel view, and the swipe listener reads and writes them through the
 * overridden callbacks. getView then slides the selected row's panel to x=0 and parks every other
 * panel one screen width to the left. setContentCollectionTracks must be called before rows are
 * built, and tapping an unselected row starts playback of the collection from that row.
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

public class SongsAdapter extends BaseAdapter {

    private final MazikaBaseActivity activity;
    ContentCollection contentCollectionTracks;
    /**
     * -1 means no row has its options panel open; the swipe listener changes it through
     * setSelectedPosition.
     */
    int selectedPosition = -1;
    /**
     * The open panel of the selected row, returned to the swipe listener by getSelectedView;
     * getView refreshes it whenever the selected row is rebound.
     */
    View linearLayoutTracksFormOptionsSelected;
    int screenWidth;
    ListView listViewSongs;
    List<Content> songsList;
    /**
     * Passed to playCollection together with the collection when a row is tapped.
     */
    String collectionName = "";

    public SongsAdapter(MazikaBaseActivity media, int screenWidth, ListView listViewSongs) {
        this.activity = media;
        this.screenWidth = screenWidth;
        this.listViewSongs = listViewSongs;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public ContentCollection getContentCollection() {
        return contentCollectionTracks;
    }

    public List<Content> getSongsList() {
        return songsList;
    }

    /**
     * songsList is cached from the same collection; getView reads the song from the collection and
     * the now-playing state from songsList at the same position, so both must hold the same
     * entries. A null argument fails at getContentList.
     */
    public void setContentCollectionTracks(ContentCollection tracks) {
        this.contentCollectionTracks = tracks;
        songsList = contentCollectionTracks.getContentList();
    }

    @Override
    public int getCount() {
        // Zero until a collection is set, so the list asks for no rows while
        // contentCollectionTracks is null.
        return contentCollectionTracks != null ? contentCollectionTracks.getContentList().size() : 0;
    }

    /**
     * Stores position and panel together so getSelectedPosition and the listener's getSelectedView
     * describe the same row.
     */
    public void setSelectedPosition(int pos, View tempView) {
        selectedPosition = pos;
        linearLayoutTracksFormOptionsSelected = tempView;

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Object getItem(int i) {
        return contentCollectionTracks != null ? contentCollectionTracks.getContentList().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids follow the order of the list rather than the song.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps the previous song's listeners, visibility and panel offset, so
        // everything below is set again on every call.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.tracks, parent, false);
        }
        final LinearLayout linearLayoutTracksFormOptions = (LinearLayout) view.findViewById(R.id.linearLayoutTracksFormOptions);
        LinearLayout linearLayoutTrackFormTrack = (LinearLayout) view.findViewById(R.id.linearLayoutTrackFormTrack);
        final ImageView imageViewTracksFavorite = (ImageView) view.findViewById(R.id.imageViewTracksFavorite);
        ImageView imageViewTracksAdd = (ImageView) view.findViewById(R.id.imageViewTracksAdd);
        final ImageView imageViewTracksRbt = (ImageView) view.findViewById(R.id.imageViewTracksRbt);
        ImageView imageViewTracksShare = (ImageView) view.findViewById(R.id.imageViewTracksShare);
        final ImageView imageViewTracksDownload = (ImageView) view.findViewById(R.id.imageViewTracksDownload);

        TextView artistDetailsItemDetails = (TextView) view.findViewById(R.id.artistDetailsItemDetails);
        // The share button and the details text are hidden in every row, even though a share
        // listener is still attached further down.
        imageViewTracksShare.setVisibility(View.GONE);
        artistDetailsItemDetails.setVisibility(View.GONE);

        // Final so the click listeners created below capture this row's song rather than whatever
        // the view shows later.
        final Content song = contentCollectionTracks.getContentList().get(position);

        // The download button appears only when the system configuration enables downloads.
        if (UiEngine.getSystemConfiguration().isDownloadsEnabled())
            imageViewTracksDownload.setVisibility(View.VISIBLE);
        else
            imageViewTracksDownload.setVisibility(View.GONE);
        imageViewTracksAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddPlaylistActivity.class);
                intent.putExtra("content", song);
                activity.startActivity(intent);
            }
        });

        // Shows the liked or unliked drawable for the song; the favorite click handler uses the
        // same pair of drawables.
        UiEngine.handleFavoriteButtonUI(song, R.drawable.track_like,
                R.drawable.track_like_selected, imageViewTracksFavorite);

        if (song.hasRBT())
            imageViewTracksRbt.setVisibility(View.VISIBLE);
        else
            imageViewTracksRbt.setVisibility(View.GONE);

        imageViewTracksFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiEngine.handleFavoriteButtonClick(activity, R.drawable.track_like,
                        R.drawable.track_like_selected, song, imageViewTracksFavorite);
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
            public void onClick(View v) {
                UiEngine.shareButtonClick(activity, song);
            }
        });

        // set the font
        FontUtils.setCustomFont(linearLayoutTrackFormTrack,
                UiEngine.Fonts.HELVETICA_NEUE);

        // Each bind installs a new listener that captures this position and replaces the one left
        // on a recycled view; its overrides connect the listener to the adapter's single selection
        // state.
        view.setOnTouchListener(new QuickMenuSwipeTouchListener(linearLayoutTracksFormOptions, position,
                listViewSongs, screenWidth) {

            @Override
            public void setSelectedPosition(int pos, View tempView) {
                SongsAdapter.this.setSelectedPosition(pos, tempView);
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
            public void onItemClicked(int position) {
                // Tapping the row whose options panel is open does not start playback.
                if (position != selectedPosition) {
                    activity.getMediaPlayerService().playCollection(position, contentCollectionTracks, collectionName);
                }
            }
        });

        // Recycled views may carry another row's swipe offset, so the panel position is reset
        // every time, e.g. with screenWidth 1080 an unselected panel sits at x=-1080, fully off
        // screen to the left.
        if (selectedPosition == position) {
            linearLayoutTracksFormOptions.setX(0);
            // The selected row may now be shown by a different view, so the stored panel is
            // updated to this one.
            linearLayoutTracksFormOptionsSelected = linearLayoutTracksFormOptions;

        } else {
            linearLayoutTracksFormOptions.setX(screenWidth * (-1));
        }

        TextView contentName = (TextView) linearLayoutTrackFormTrack.findViewById(R.id.artistDetailsItemName);
        TextView contentDuration = (TextView) linearLayoutTrackFormTrack.findViewById(R.id.artistDetailsItemRightInfo);

        contentName.setText(song.getName());
        contentDuration.setText(song.getDurationString());

        Content contentItem = songsList.get(position);
        LinearLayout nowPlayingLayout = (LinearLayout) view.findViewById(R.id.nowPlayinglayoutTracks);
        ImageView imageViewTracksNotPlayingIcon = (ImageView) view.findViewById(R.id.imageViewTracksNotPlayingIcon);
        boolean isCurrentPlayingItem = false;
        // The row counts as playing only when its content code equals the service's current
        // content id and the service is playing, so a paused current track shows the not-playing
        // icon.
        if (contentItem.getCode().equals(activity.getMediaPlayerService().getCurrentContenId()) && activity.getMediaPlayerService().isPlaying())
            isCurrentPlayingItem = true;

        // Exactly one of the two indicators is visible for each row.
        nowPlayingLayout.setVisibility(isCurrentPlayingItem ? View.VISIBLE : View.GONE);
        imageViewTracksNotPlayingIcon.setVisibility(isCurrentPlayingItem ? View.GONE : View.VISIBLE);

        return view;
    }

}
