/*
 * Feeds rows to a draggable playlist list, taking either the current user's playlists from
 * UserManager or a list given through setPlaylists, as chosen by the userPlaylists flag fixed at
 * construction. Each row shows a name and a track count and gets a swipe listener that slides an
 * options panel into view. The adapter keeps one open row through selectedPosition and the
 * remembered panel view, and shares that state with every listener through overridden callbacks.
 * Play starts the playlist, delete asks for confirmation and then runs a delete operation, and a
 * tap opens PlaylistActivity.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.DeletePlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PlaylistActivity;
import com.dalrodor.mazika.android.view.PlaylistsActivity;
import com.dalrodor.mazika.android.view.QuickMenuSwipeTouchListener;
import com.dalrodor.mazika.android.view.UiEngine;
import com.dalrodor.mazika.android.view.dragginglist.DynamicListView;

import java.io.Serializable;
import java.util.List;

import net.cysalix.android.common.helper.Utilities;

public class PlayListsAdapter extends BaseAdapter {

	MazikaBaseActivity context;
	/**
	 * -1 means no row has its options panel open; play and a confirmed delete set it back to -1.
	 */
	int selectedPosition = -1;
	/**
	 * Panel of the open row, handed to the swipe listener by getSelectedView; getView sets it
	 * again when it binds the selected position, because recycled rows can give that position a
	 * different panel view.
	 */
	View linearLayoutPlaylistsItemOptionsSelected;

	/**
	 * Read once in the constructor; it is the offset that hides a closed panel and is also passed
	 * to each swipe listener.
	 */
	int screenWidth;

	DynamicListView dynamicListView;
	// gets the user playlists if this boolean value was set
	private boolean userPlaylists;
	private boolean isDisableEditPlaylists;

	List<Playlist> playlists;

	/**
	 * These hold the views of whichever row was bound last, since every getView call overwrites
	 * them.
	 */
	TextView textViewPlaylistsItemName, textViewPlaylistsItemDetails;
	LinearLayout linearLayoutPlaylistsItemMainComponent;

	public PlayListsAdapter(MazikaBaseActivity context,
			DynamicListView dynamicListView, boolean userPlaylists,
			boolean isDisableEditPlaylists) {
		this.context = context;
		screenWidth = Utilities.getScreenWidth(context);
		this.dynamicListView = dynamicListView;
		this.userPlaylists = userPlaylists;
		this.isDisableEditPlaylists = isDisableEditPlaylists;
	}

	/**
	 * set the selected item position
	 * 
	 * @param position
	 *            int : the selected position
	 * @param linearLayoutTracksFormOptionsSelected
	 *            View : the selected view
	 */
	public void setSelectedPosition(int position,
			View linearLayoutTracksFormOptionsSelected) {
		// Position and view are stored together so the listener's getSelectedPosition and
		// getSelectedView stay paired.
		this.selectedPosition = position;
		linearLayoutPlaylistsItemOptionsSelected = linearLayoutTracksFormOptionsSelected;
	}

	/**
	 * sets the playlists to be presented
	 * 
	 * @param playlists
	 */
	public void setPlaylists(List<Playlist> playlists) {
		// Read only when userPlaylists is false; nothing is redrawn here, so callers must refresh
		// the list themselves.
		this.playlists = playlists;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {

		// User mode asks UserManager on every call, so a refresh shows its current playlists;
		// public mode with no list set shows zero rows.
		if (userPlaylists)
			return UserManager.getInstance().getAllPlaylists().size();
		else if (playlists != null)
			return playlists.size();
		else
			return 0;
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
	public View getView(int position, View view, ViewGroup parentView) {

		view = view == null ? LayoutInflater.from(context).inflate(
				R.layout.playlists_item, parentView, false) : view;

		ImageView imageViewPlaylistsItemDelete = (ImageView) view
				.findViewById(R.id.imageViewPlaylistsItemDelete);
		ImageView imageViewPlaylistsItemPlay = (ImageView) view
				.findViewById(R.id.imageViewPlaylistsItemPlay);

		textViewPlaylistsItemName = (TextView) view
				.findViewById(R.id.textViewPlaylistsItemName);
		textViewPlaylistsItemDetails = (TextView) view
				.findViewById(R.id.textViewPlaylistsItemDetails);

		linearLayoutPlaylistsItemMainComponent = (LinearLayout) view
				.findViewById(R.id.linearLayoutPlaylistsItemMainComponent);

		// set fonts
		if (context.getResources().getConfiguration().locale.getLanguage()
				.equals("en"))
			textViewPlaylistsItemName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);

		else if (context.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))
			textViewPlaylistsItemName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);

		// The name typeface is set only for English and Arabic locales, while the details font is
		// set for every row.
		textViewPlaylistsItemDetails.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);

		// the playlists either what can be controlled by the user or the public
		// playlists
		if (userPlaylists) {
			textViewPlaylistsItemName.setText(UserManager.getInstance()
					.getAllPlaylists().get(position).getName());
			// A playlist with 12 songs shows "12 " followed by the general_tracks string.
			textViewPlaylistsItemDetails.setText(Integer
					.toString(UserManager.getInstance().getAllPlaylists()
							.get(position).getSongList().size())
					+ " "
					+ context.getResources().getString(R.string.general_tracks));

		} else {
			textViewPlaylistsItemName.setText(playlists.get(position).getName());
			textViewPlaylistsItemDetails.setText(playlists.get(position)
					.getSongList().size()
					+ " "
					+ context.getResources().getString(R.string.general_tracks));
			// hide the delete button - this happens if the playlist is not user
			// controlled playlist
			imageViewPlaylistsItemDelete.setVisibility(View.GONE);
		}

		// Declared final so the swipe listener can capture it, and the selection check below
		// repositions this same panel.
		final LinearLayout linearLayoutPlaylistsItemOptions = (LinearLayout) view
				.findViewById(R.id.linearLayoutPlaylistsItemOptions);

		// register the touch listener, also pass the position of the view
		// its the same position on the list
		// so we can retrieve the object of the item and bind it with functions
		view.setOnTouchListener(new QuickMenuSwipeTouchListener(
				linearLayoutPlaylistsItemOptions, position, dynamicListView,
				screenWidth) {

			// These callbacks read and write the adapter's fields, so opening a panel in one row
			// is seen by the listeners of all rows.
			@Override
			public void setSelectedPosition(int position,
					View selectedPosisiton) {
				PlayListsAdapter.this.setSelectedPosition(position,
						selectedPosisiton);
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
				PlayListsAdapter.this.itemClicked(position);
			}
		});

		// get the playlist whether it was user one or public

		Playlist currentPlaylist;
		
		// Resolved once and captured as final, so the click handlers act on the playlist bound
		// here.
		if (userPlaylists)
			currentPlaylist = UserManager.getInstance().getAllPlaylists()
					.get(position);
		else
			currentPlaylist = playlists.get(position);

		final Playlist playlist = currentPlaylist;

		imageViewPlaylistsItemPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Playback starts at index 0; resetting the selection and notifying redraws every
				// row with its panel closed.
				context.getMediaPlayerService().playPlaylist(0, playlist);
				selectedPosition = -1;
				notifyDataSetChanged();

			}
		});

		imageViewPlaylistsItemDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// build an alert dialog to confirm playlist delete
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(
						R.string.delete_playlist));

				// set message
				builder.setMessage(context
						.getResources()
						.getString(
								R.string.delete_playlist_alert_confirmation_msg));

				// set buttons
				builder.setPositiveButton(
						context.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Uses the request id from PlaylistsActivity and registers the
								// context as observer, so the result goes to the hosting activity;
								// this adapter does not remove the row itself.
								DeletePlaylistOperation deletePlayListOperation = new DeletePlaylistOperation(
										PlaylistsActivity.DELETE_PLAYLIST_OPERATION_REQUEST_ID,
										false, context, playlist.getId());
								deletePlayListOperation
										.addRequsetObserver(context);
								deletePlayListOperation
										.execute(new Void[0]);
								// Only the selection is cleared; nothing is redrawn here, so the
								// panel stays where it is until the list refreshes.
								selectedPosition = -1;
							}
						});

				builder.setNegativeButton(
						context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// create the alert dialog and show it
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// The open row's panel sits at x 0 and is remembered again for the listener; any other
		// panel is pushed left by the screen width, so on a 1080 px screen it sits at -1080.
		if (selectedPosition == position) {
			linearLayoutPlaylistsItemOptions.setX(0);
			linearLayoutPlaylistsItemOptionsSelected = linearLayoutPlaylistsItemOptions;
		} else {
			linearLayoutPlaylistsItemOptions.setX(screenWidth * -1);
		}

		return view;
	}

	// redirect user to playlist activity
	private void itemClicked(int position) {

		Intent intent = new Intent(context, PlaylistActivity.class);

		// User mode passes the playlist cast to Serializable; public mode also sends
		// showContentDelete as false.
		if (userPlaylists) {
			intent.putExtra(
					PlaylistActivity.PLAYLIST,
					(Serializable) UserManager.getInstance().getAllPlaylists()
							.get(position));
		}

		else {

			intent.putExtra("showContentDelete", false);
			intent.putExtra(PlaylistActivity.PLAYLIST, playlists.get(position));

		}
		
		// The disable-edit flag is sent in both modes.
		intent.putExtra("bundleKeyDisableEditInPlaylists", isDisableEditPlaylists);

		context.startActivity(intent);

	}

}
