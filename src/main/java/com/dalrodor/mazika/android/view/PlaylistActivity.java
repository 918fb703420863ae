/*
 * Shows a playlist's songs in a RecyclerView whose rows can be dragged, and lets the user rename
 * and reorder the playlist. The playlist comes from the intent. If a playlist-list request started
 * elsewhere is still running, the screen shows a loading view and waits for handleRequestFinished
 * to reload the playlist from UserManager before building the adapter; otherwise it builds the
 * adapter at once. The edit button toggles edit mode. Leaving edit mode sends the title and song
 * order in an update operation, whose result swaps the edit field back for the title text. A
 * remove-song result rebuilds the adapter from UserManager's copy.
 */
package com.dalrodor.mazika.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.ListPlaylistOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.view.Adapters.ContentAdapter;
import com.dalrodor.mazika.android.view.Adapters.PlaylistAdapter;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.helper.Utilities;

@SuppressWarnings("deprecation")
public class PlaylistActivity extends MazikaBaseActivity {
    /**
     * When set to true in the intent extras, this hides the edit button, so the playlist can only
     * be viewed.
     */
    public static final String BUNDLE_KEY_DISABLE_EDIT_PLAYIST = "bundleKeyDisableEditInPlaylists";

    /**
     * The adapter wrapped for dragging is recreated on every call to setAdapter, each time around
     * the current contentAdapter.
     */
    RecyclerView.Adapter mWrappedAdapter;
    RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    /**
     * handleRequestFinished compares these ids with ==. Boxed 0 and 3 fall inside Integer's value
     * cache, so any autoboxed 0 or 3 is the same object as these constants.
     */
    public static final Integer REQUEST_ID_UPDATE_PLAYLIST = 0;
    public static final Integer REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG = 3;
    ImageView imageViewPlaylistFormCancel, imageViewPlaylistFormEdit;
    TextView textViewPlaylistFormPlaylistTitle;
    RecyclerView listViewPlaylistFormPlaylist;
    public static String PLAYLIST = "playlist";
    Playlist playlist;
    PlaylistAdapter contentAdapter;
    public static final String IS_FAVORITES_KEY = "isfavorite";
    /**
     * This defaults to true when the extra is absent. The remove-song refresh always passes true,
     * whatever the intent said.
     */
    public static final String SHOW_CONTENT_DELETE = "showContentDelete";
    private boolean isFavorites;
    boolean showContentDelete;
    int screenWidth = 0;
    /**
     * isEditClicked is the edit-mode state. It is passed to every PlaylistAdapter that gets built,
     * and pushed into the current adapter on each toggle.
     */
    boolean isEditClicked = false, isDisableEditPlaylists = false;
    EditText mtitlePlaylistEditText;
    private View loadingViewPlaylist;

    public PlaylistActivity() {
        super(R.layout.new_playlist);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDisableEditPlaylists = bundle.getBoolean(BUNDLE_KEY_DISABLE_EDIT_PLAYIST);
        }

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearLayoutPlaylistMainContent);

        mainLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));

        // The playlist may be null here. Only the title line below checks for that: initAdapter
        // and handleRequestFinished call playlist.getId() and getContentList(), so the intent must
        // carry a playlist.
        playlist = (Playlist) getIntent().getSerializableExtra(PLAYLIST);
        isFavorites = getIntent().getBooleanExtra(IS_FAVORITES_KEY, false);
        showContentDelete = getIntent().getBooleanExtra(SHOW_CONTENT_DELETE, true);

        imageViewPlaylistFormCancel = (ImageView) findViewById(R.id.imageViewPlaylistFormCancel);
        textViewPlaylistFormPlaylistTitle = (TextView) findViewById(R.id.textViewPlaylistFormPlaylistTitle);
        imageViewPlaylistFormEdit = (ImageView) findViewById(R.id.imageViewPlaylistFormEdit);
        listViewPlaylistFormPlaylist = (RecyclerView) findViewById(R.id.listViewPlaylistFormPlaylist);
        initRecyclerView();
        mtitlePlaylistEditText = (EditText) findViewById(R.id.titlePlaylistEditText);
        textViewNoFavorites = (TextView) findViewById(R.id.textViewNoFavorites);
        loadingViewPlaylist = findViewById(R.id.loadingViewPlaylist);
        screenWidth = Utilities.getScreenWidth(this);
        // English and Arabic get their own title fonts. Any other language keeps the font set in
        // the layout.
        if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
            textViewPlaylistFormPlaylistTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
        } else if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewPlaylistFormPlaylistTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
        }

        if (playlist != null)
            textViewPlaylistFormPlaylistTitle.setText(playlist.getName());

        if (isDisableEditPlaylists) {
            imageViewPlaylistFormEdit.setVisibility(View.GONE);
        }
        // If the shared playlist-list request is still active, this screen subscribes to it
        // instead of using the possibly stale playlist from the intent.
        ListPlaylistOperation playlistListOp = (ListPlaylistOperation) BaseOperation.getActiveOperationByRequestId(HomeActivity.REQUEST_ID_GET_PLAYLISTS);

        if (playlistListOp == null) {
            initAdapter();
        } else {
            // Until that request finishes, initAdapter has not run, so neither the cancel nor the
            // edit button has a click listener yet.
            loadingViewPlaylist.setVisibility(View.VISIBLE);
            playlistListOp.addRequsetObserver(this);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        layoutManager.scrollToPosition(0);

        listViewPlaylistFormPlaylist.setLayoutManager(layoutManager);

        //  drag support
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires material_shadow_z3 to be a nine-patch drawable, or creation fails with
        // a ClassCastException.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3));

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        listViewPlaylistFormPlaylist.setItemAnimator(animator);

    }

    private void initAdapter() {
        textViewPlaylistFormPlaylistTitle.setText(playlist.getName());
        // The adapter gets the current edit state, the screen width and the RecyclerView, along
        // with the delete flag taken from the intent.
        contentAdapter = new PlaylistAdapter(this, playlist.getContentList(), isEditClicked, screenWidth, listViewPlaylistFormPlaylist, ContentAdapter.CallingScreen.PLAYLIST, showContentDelete, playlist);
        contentAdapter.setPlaylistId(playlist.getId());
        setAdapter();

        // For example, favorites with zero songs hide the list and show the "no favorites" text. A
        // regular playlist with zero songs keeps its empty list visible.
        boolean hasContent = playlist.getContentList().getContentList().size() > 0;
        handlePlaylistVisibility(!isFavorites || hasContent);
        handleButtonsEvents();
    }

    private void setAdapter() {
        try {
            // Each call wraps the current contentAdapter again. Any exception from wrapping,
            // setting or attaching is caught and ignored, leaving the RecyclerView as it was at
            // that point.
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(contentAdapter);      // wrap for dragging

            listViewPlaylistFormPlaylist.setAdapter(mWrappedAdapter);

            GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

            listViewPlaylistFormPlaylist.setItemAnimator(animator);

            mRecyclerViewDragDropManager.attachRecyclerView(listViewPlaylistFormPlaylist);
        } catch (Exception e) {
        }
    }


    /**
     * This field is assigned in doOnCreate and toggled together with the list by
     * handlePlaylistVisibility.
     */
    private TextView textViewNoFavorites;

    /**
     * The two views always get opposite visibilities, so exactly one of the list and the "no
     * favorites" text is shown.
     */
    private void handlePlaylistVisibility(boolean visibility) {
        listViewPlaylistFormPlaylist.setVisibility(visibility ? View.VISIBLE : View.GONE);
        textViewNoFavorites.setVisibility(!visibility ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the screen starts, this pushes the playlist's current content into the
        // adapter. It does nothing while the adapter is still waiting on the list request.
        if (contentAdapter != null && playlist != null)
            contentAdapter.updateContenCollection(playlist.getContentList());
    }

    private void handleButtonsEvents() {
        imageViewPlaylistFormCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewPlaylistFormEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode saves the changes, while entering it swaps the title text for
                // an editable field. The edit field is hidden again only when the update result
                // arrives.
                if (isEditClicked) {
                    isEditClicked = false;
                    TypedValue outValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.playlist_unselected_btn, outValue, true);

                    imageViewPlaylistFormEdit.setImageResource(outValue.resourceId);

                    // An emptied title keeps the playlist's name; the order is saved all the same.
                    if (mtitlePlaylistEditText.getText().toString().length() == 0) {
                        mtitlePlaylistEditText.setText(textViewPlaylistFormPlaylistTitle.getText());
                    }
                    if (mtitlePlaylistEditText.getText().toString() != null) {
                        // The adapter's list holds the order after dragging. Copying it into the
                        // playlist before the request makes getSongList() send that order.
                        playlist.updateSongList(contentAdapter.adapterList);
                        UpdatePlaylistOperation updatePlaylistOperation = new UpdatePlaylistOperation(REQUEST_ID_UPDATE_PLAYLIST, true, PlaylistActivity.this, playlist.getId(), mtitlePlaylistEditText.getText().toString(), playlist.getSongList());
                        updatePlaylistOperation.addRequsetObserver(PlaylistActivity.this);
                        updatePlaylistOperation.execute();
                    }
                    // This stops any drag still in progress, so no row is left mid-move once
                    // editing ends.
                    mRecyclerViewDragDropManager.cancelDrag();
                } else {
                    isEditClicked = true;
                    TypedValue outValue = new TypedValue();
                    getTheme().resolveAttribute(R.attr.playlist_selected_btn, outValue, true);

                    imageViewPlaylistFormEdit.setImageResource(outValue.resourceId);
                    mtitlePlaylistEditText.setVisibility(View.VISIBLE);
                    // The field starts with the displayed title, so saving without typing keeps
                    // the same name.
                    mtitlePlaylistEditText.setText(textViewPlaylistFormPlaylistTitle.getText().toString());
                    textViewPlaylistFormPlaylistTitle.setVisibility(View.GONE);
                }
                // These run after both transitions. The adapter learns the new mode and redraws,
                // is wrapped again, and then gets drag turned on or off.
                contentAdapter.setIsEditClicked(isEditClicked);
                contentAdapter.notifyDataSetChanged();
                setAdapter();
                contentAdapter.setDragEnabbled(isEditClicked);
            }
        });
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        // Every error goes to the base class. Successful results are handled here only and never
        // reach super.
        if (error == null) {
            if (requestId.equals(HomeActivity.REQUEST_ID_GET_PLAYLISTS)) {
                // The playlist is reloaded by id from UserManager. If no playlist with that id
                // exists there, the favorites playlist is used instead.
                playlist = UserManager.getInstance().getPlaylist(playlist.getId());
                if (playlist == null)
                    playlist = UserManager.getInstance().getFavoritePlaylist();
                initAdapter();
                loadingViewPlaylist.setVisibility(View.GONE);
            } else if (requestId == REQUEST_ID_UPDATE_PLAYLIST) {
                mtitlePlaylistEditText.setVisibility(View.GONE);
                textViewPlaylistFormPlaylistTitle.setVisibility(View.VISIBLE);
                textViewPlaylistFormPlaylistTitle.setText(mtitlePlaylistEditText.getText().toString());
            } else if (requestId == REQUEST_ID_UPDATE_PLAYLIST_REMOVE_SONG) {
                Toast.makeText(this, getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                playlist = UserManager.getInstance().getPlaylist(playlist.getId());
                // The adapter is rebuilt with the delete option forced on and the current edit
                // mode kept. Unlike initAdapter, there is no fallback to favorites, so the id must
                // still be found in UserManager.
                contentAdapter = new PlaylistAdapter(this, playlist.getContentList(), isEditClicked, screenWidth, listViewPlaylistFormPlaylist, ContentAdapter.CallingScreen.PLAYLIST, true, playlist);
                contentAdapter.setPlaylistId(playlist.getId());
                setAdapter();
                handlePlaylistVisibility(!isFavorites || playlist.getContentList().getContentList().size() > 0);
            }
        } else {
            super.handleRequestFinished(requestId, error, resulObject);
        }
    }

    @Override
    protected void onDestroy() {

        // The drag manager is released and cleared before super.onDestroy(), and the drawables are
        // unbound afterwards.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }
        super.onDestroy();
        unbindDrawables(findViewById(R.id.layoutMainContainerPlaylist));
    }

    @Override
    protected void onPause() {
        // The manager is created in doOnCreate and cleared only in onDestroy, so it is non-null
        // here. Cancelling stops any drag that is active while the screen is not in the
        // foreground.
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }
}
