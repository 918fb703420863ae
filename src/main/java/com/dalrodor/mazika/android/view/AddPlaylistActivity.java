/*
 * Lets the user add one song to an existing playlist or to a new one, and closes the screen once
 * the song is saved. The song comes from the starting intent or, failing that, from the media
 * player's current content. The inner adapter reads the playlists live from UserManager. If a
 * playlist-list operation is still running, the screen shows a wait state until that operation
 * reports back through handleRequestFinished. Tapping a row starts an update operation; creating a
 * new playlist first runs a create request, and its result triggers the same update.
 */
package com.dalrodor.mazika.android.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.ListPlaylistOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.view.component.LoadingView;

import net.cysalix.android.common.controller.backend.BaseOperation;

/**
 * Allow a user to add a selected song to an existed playlist or a newly created
 * one
 *
 * 
 */
public class AddPlaylistActivity extends MazikaBaseActivity {

    /**
     * For the operation of creating a new playlist
     */
    private static final Integer REQUEST_ID_CREATE_PLAYLIST = 1;

    /**
     * For the operation of updating a playlist
     */
    private static final Integer REQUEST_ID_UPDATE_PLAYLIST = 2;

    /**
     * Extra key object which will be stored in intent of starting this
     * activity.
     */
    public static final String EXTRA_KEY_CONTENT = "content";

    /**
     * The list view which contains the playlists that the user already have
     */
    ListView listViewAddPlaylistExistingPlaylists;

    /**
     * @see LoadingView
     */
    LoadingView addPlaylistListViewLoading;

    /**
     * Custom list adapter for existing playlists.
     */
    ExistingPlaylistsAdapter existingPlaylistsAdapter;

    /**
     * The object which we need to add to one of the user's playlists
     */
    Content content;

    ImageView ImageViewAddPlaylistFormCancelBtn;

    /**
     * The row widget fields from here on are shared between getView and
     * customizePlaylistsViewForAddPlylistScreen. Each getView call overwrites them with the row it
     * just inflated, so they only point at the most recently built row.
     */
    LinearLayout linearLayoutPlaylistsItemMainComponent;

    LinearLayout linearLayoutPlaylistsItemOptions;

    TextView textViewPlaylistsItemName;

    TextView textViewPlaylistsItemDetails;

    ImageView imageViewPlaylistsItemIcon;

    TextView textViewAddPlaylistFormCreateNewPlaylist;

    TextView textViewAddPlaylistFormTitle;

    TextView textViewAddPlaylistFormMessageWait;

    ImageView imageViewPlaylistsItemPlaylistBg;

    public AddPlaylistActivity() {
        super(R.layout.add_playlist, false);

    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        content = (Content) getIntent()
                .getSerializableExtra(EXTRA_KEY_CONTENT);

        // Falls back to the media player service's current content when the intent carries no
        // extra. The row click handler later calls content.getCode(), so one of the two sources
        // must supply a value.
        content = (content != null) ? content : getMediaPlayerService().getCurrentContent();

        addPlaylistListViewLoading = new LoadingView(AddPlaylistActivity.this, LoadingView.LoadingColor.black);
        addPlaylistListViewLoading = (LoadingView) findViewById(R.id.addPlaylistListViewLoading);
        // Sizes the loading view to the pixel height of the loading_circle drawable, decoding the
        // bitmap only to read its height.
        addPlaylistListViewLoading.getLayoutParams().height = BitmapFactory.decodeResource(MazikaApplication.getContext()
                        .getResources(),
                R.drawable.loading_circle).getHeight();
        listViewAddPlaylistExistingPlaylists = (ListView) findViewById(R.id.listViewAddPlaylistExistingPlaylists);
        ImageViewAddPlaylistFormCancelBtn = (ImageView) findViewById(R.id.ImageViewAddPlaylistFormCancelBtn);
        textViewAddPlaylistFormMessageWait = (TextView) findViewById(R.id.textViewAddPlaylistFormMessageWait);
        textViewAddPlaylistFormTitle = (TextView) findViewById(R.id.textViewAddPlaylistFormTitle);
        textViewAddPlaylistFormCreateNewPlaylist = (TextView) findViewById(R.id.textViewAddPlaylistFormCreateNewPlaylist);

        existingPlaylistsAdapter = new ExistingPlaylistsAdapter(this);

        // Only English and Arabic locales get custom typefaces; any other language keeps the
        // layout's default fonts.
        if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
            textViewAddPlaylistFormTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
            textViewAddPlaylistFormCreateNewPlaylist.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        } else if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewAddPlaylistFormTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
            textViewAddPlaylistFormCreateNewPlaylist.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
        }

        /**
         * Hiding the list view while loading its data.
         */
        ListPlaylistOperation op = (ListPlaylistOperation) BaseOperation
                .getActiveOperation(ListPlaylistOperation.class);
        // A still-active list operation is treated as playlists not yet loaded: this activity
        // subscribes to it and shows the wait state, and handleRequestFinished later swaps in the
        // list. Otherwise the adapter is attached at once and reads whatever UserManager already
        // holds.
        if (op != null) { // Still loading.
            op.addRequsetObserver(this);
            listViewAddPlaylistExistingPlaylists.setVisibility(View.GONE);
            textViewAddPlaylistFormCreateNewPlaylist.setVisibility(View.GONE);
            addPlaylistListViewLoading.setVisibility(View.VISIBLE);
            textViewAddPlaylistFormMessageWait.setVisibility(View.VISIBLE);

        } else {
            addPlaylistListViewLoading.setVisibility(View.GONE);
            textViewAddPlaylistFormMessageWait.setVisibility(View.GONE);
            listViewAddPlaylistExistingPlaylists.setVisibility(View.VISIBLE);
            textViewAddPlaylistFormCreateNewPlaylist.setVisibility(View.VISIBLE);
            // data is available.
            listViewAddPlaylistExistingPlaylists.setAdapter(existingPlaylistsAdapter);
        }

        handleButtonsEvents();
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {

        // Any error, for any request, goes to the base class handler, so none of the branches
        // below runs and the views stay as they were.
        if (error == null) {

            // requestId is compared by reference. It matches only when the operation was built
            // with the very same Integer object as the constant it is tested against.
            if (requestId == HomeActivity.REQUEST_ID_GET_PLAYLISTS) {

                addPlaylistListViewLoading.setVisibility(View.GONE);
                textViewAddPlaylistFormMessageWait.setVisibility(View.GONE);
                listViewAddPlaylistExistingPlaylists.setVisibility(View.VISIBLE);
                textViewAddPlaylistFormCreateNewPlaylist.setVisibility(View.VISIBLE);
                // The adapter is attached only after the list load finishes, so getCount reads the
                // filled playlist list.
                listViewAddPlaylistExistingPlaylists.setAdapter(existingPlaylistsAdapter);
            } else if (requestId == REQUEST_ID_CREATE_PLAYLIST) {

                // A successful create returns the new Playlist. The song is then added to it by a
                // second, update request, whose completion lands in the branch below.
                Playlist toBeUpdatedPlaylist = (Playlist) resulObject;
                UpdatePlaylistOperation op = new UpdatePlaylistOperation(REQUEST_ID_UPDATE_PLAYLIST,
                        true, this, toBeUpdatedPlaylist.getId(), content,
                        UpdatePlaylistOperation.UpdateOpeartion.ADD_SONG);
                op.addRequsetObserver(this);
                op.execute();

            } else if (requestId == REQUEST_ID_UPDATE_PLAYLIST) {
                // Both paths end here, adding to an existing playlist and adding to a newly
                // created one: show the confirmation, close the screen and slide it down.
                Toast.makeText(this, getResources().getString(R.string.song_added_to_playlist_msg), Toast.LENGTH_SHORT)
                        .show();
                this.finish();
                this.overridePendingTransition(R.anim.no_change, R.anim.activity_slide_down);
            }

        } else
            super.handleRequestFinished(requestId, error, resulObject);
    }

    private void handleButtonsEvents() {

        ImageViewAddPlaylistFormCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                // Same exit animation as after a successful add: the next screen stays still while
                // this one slides down.
                overridePendingTransition(R.anim.no_change, R.anim.activity_slide_down);
            }
        });

        textViewAddPlaylistFormCreateNewPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog reports back to this activity under REQUEST_ID_CREATE_PLAYLIST, which
                // drives the create-then-add chain in handleRequestFinished.
                UiEngine.createPlayListDialog(AddPlaylistActivity.this, REQUEST_ID_CREATE_PLAYLIST,
                        AddPlaylistActivity.this);
                existingPlaylistsAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * adapter used for displaying created playlists.
     */
    public class ExistingPlaylistsAdapter extends BaseAdapter {

        Context context;

        public ExistingPlaylistsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes from UserManager on every call rather than from a copy, so
            // notifyDataSetChanged picks up playlists added since the last layout.
            return UserManager.getInstance().getAllPlaylists().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and convertView is not used.
            View rowView = LayoutInflater.from(context).inflate(R.layout.playlists_item, parent, false);

            linearLayoutPlaylistsItemOptions = (LinearLayout) rowView.findViewById(R.id.linearLayoutPlaylistsItemOptions);
            linearLayoutPlaylistsItemMainComponent = (LinearLayout) rowView
                    .findViewById(R.id.linearLayoutPlaylistsItemMainComponent);
            textViewPlaylistsItemName = (TextView) rowView.findViewById(R.id.textViewPlaylistsItemName);
            textViewPlaylistsItemDetails = (TextView) rowView.findViewById(R.id.textViewPlaylistsItemDetails);
            imageViewPlaylistsItemIcon = (ImageView) rowView.findViewById(R.id.imageViewPlaylistsItemIcon);
            imageViewPlaylistsItemPlaylistBg = (ImageView) rowView.findViewById(R.id.imageViewPlaylistsItemPlaylistBg);

            // Must run after the row fields above are assigned, since it styles and wires
            // whichever row they currently point to.
            customizePlaylistsViewForAddPlylistScreen(position);

            if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
                textViewPlaylistsItemName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
            } else if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                textViewPlaylistsItemName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
            }
            textViewPlaylistsItemDetails.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);

            /*
             * Binding the data to its visual component.
			 */
            textViewPlaylistsItemName.setText(UserManager.getInstance().getAllPlaylists()
                    .get(position).getName());
            // The details line is the song count followed by the general_tracks string. For
            // example, a playlist with 3 songs shows "3" followed directly by that label.
            textViewPlaylistsItemDetails.setText(Integer.toString(UserManager.getInstance().getAllPlaylists()
                    .get(position).getSongList().size()) + getResources().getString(R.string.general_tracks));

            return rowView;

        }

        // Customizing the playlists view when it shown in add playlist screen.
        // In add playlist screen we need to hide the options linear layout and
        // We need also to set the playlist name color to dark gray.
        private void customizePlaylistsViewForAddPlylistScreen(final int position) {
            // Hides the per-row options and the playlist background image, and recolours the row
            // for this screen's white list.
            linearLayoutPlaylistsItemOptions.setVisibility(View.GONE);
            linearLayoutPlaylistsItemMainComponent.setBackgroundColor(getResources().getColor(R.color.white));
            textViewPlaylistsItemName.setTextColor(getResources().getColor(
                    R.color.playlists_item_name_dark_gray));

            textViewPlaylistsItemDetails.setTextColor(getResources().getColor(
                    R.color.playlists_item_detail_light_gray));

            imageViewPlaylistsItemPlaylistBg.setVisibility(View.GONE);

            linearLayoutPlaylistsItemMainComponent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The playlist is looked up by position when the row is tapped, not when it
                    // was built, so the tap uses the list as it stands at that moment.
                    Playlist toBeUpdatedPlaylist = UserManager.getInstance().getAllPlaylists().get(position);

                    // If the playlist already holds the song's code, the user gets only a toast
                    // and no update operation is started.
                    if (toBeUpdatedPlaylist.hasSong(content.getCode())) {
                        Toast.makeText(AddPlaylistActivity.this, getResources().getString(R.string.song_already_exist_in_playlist),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Completion arrives in handleRequestFinished under
                        // REQUEST_ID_UPDATE_PLAYLIST, which shows the confirmation and closes the
                        // screen.
                        UpdatePlaylistOperation op = new UpdatePlaylistOperation(REQUEST_ID_UPDATE_PLAYLIST,
                                true, context, toBeUpdatedPlaylist.getId(), content,
                                UpdatePlaylistOperation.UpdateOpeartion.ADD_SONG);
                        op.addRequsetObserver(AddPlaylistActivity.this);
                        op.execute();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the screen's root container to unbindDrawables after the base class teardown has
        // run.
        unbindDrawables(findViewById(R.id.layoutMainContainerAddPlaylist));
    }

}
