/*
 * Exercises playlists, favourites and the now-playing queue by tapping through the app with
 * AppHost, then checks both the screens and the backend's own record, fetched over HTTP with the
 * signed-in user's token. Each test signs in with its own line number through start and stops the
 * shared player afterwards. The static helpers (start, menu, press, dialogShowing, lastToast,
 * withText, rowOf, rowChild, str) take the host as a parameter, so other tests can call them;
 * PlayerJobsTest uses withText. Host output is discarded unless the system property tpl.print is
 * true.
 */
package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.view.AddPlaylistActivity;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.PlaylistActivity;
import com.dalrodor.mazika.android.view.PlaylistsActivity;
import com.talravia.mazika.android.R;

/**
 * Playlists, favourites and the now-playing queue, used
 * through the app's own screens against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

	static {
		AppHost.startBackend();
	}

	/**
	 * Boolean.getBoolean reads the system property; otherwise output goes to an in-memory buffer
	 * that nothing reads.
	 */
	private final AppHost host = new AppHost(Boolean.getBoolean("tpl.print") ? System.out : new java.io.PrintStream(new java.io.ByteArrayOutputStream()));

	@Before
	public void freshProcess() {
		host.freshProcess();
	}

	@After
	public void stopPlayer() {
		// The player manager is a singleton, so it is stopped here, and the settle runs the
		// resulting main-thread work before the next test.
		PlayerManager.getInstance().stop();
		host.settle();
	}

	// ------------------------------------------------------------------------------ jobs

	/** My playlists lists the user's playlists; "+" creates one (name of at most 31 characters). */
	@Test
	public void viewAndCreatePlaylists() throws Exception {
		start("201007770001");
		menu(R.id.linearlayoutMenuFormMyPlaylists);
		assertTrue(host.current() instanceof PlaylistsActivity);
		// The empty-list text is what shows while the user has no playlists.
		assertTrue(host.find("textviewNoPlayLists").isShown());

		host.step("tap imageViewPlaylistsFormAdd");
		// 32 characters, one over the 31-character limit, so the name is refused.
		host.step("type - 12345678901234567890123456789012");
		press(R.string.ok);
		assertTrue(dialogShowing(host, R.string.playlist_name_exceed));
		press(R.string.ok);
		// The refused name must not reach the backend.
		assertEquals(0, serverPlaylists().length());

		host.step("tap imageViewPlaylistsFormAdd");
		// Set directly on the dialog's field; the surrounding spaces check that the name is
		// trimmed before it is sent.
		host.dialogField().setText(" Road trip ");
		press(R.string.ok);
		assertEquals("Road trip", serverPlaylists().getJSONObject(0).getString("name"));
		ListView list = (ListView) host.find("listViewPlaylistsFormMyPlaylists");
		assertTrue(list.isShown());
		assertEquals("Road trip", text(rowOf(list, 0), R.id.textViewPlaylistsItemName));
	}

	/** "+" on a track adds it to a new playlist, then to an existing one; a song already there is not sent twice. */
	@Test
	public void addSongToPlaylist() throws Exception {
		start("201007770002");
		host.step("press أغاني النهر");
		assertTrue(host.current() instanceof AlbumActivity);
		ListView tracks = (ListView) host.find("listViewAlbumFormTracks");

		// The add button on the first track opens the add-to-playlist screen.
		rowChild(tracks, 0, R.id.imageViewTracksAdd).performClick();
		host.settle();
		assertTrue(host.current() instanceof AddPlaylistActivity);
		host.step("tap textViewAddPlaylistFormCreateNewPlaylist");
		host.step("type - River");
		press(R.string.ok);
		assertTrue(host.current() instanceof AlbumActivity);
		// After creating the playlist, the app returns to the album and shows the added toast.
		assertEquals(str(R.string.song_added_to_playlist_msg), lastToast());
		assertEquals(1, entries(serverPlaylists().getJSONObject(0)).size());

		rowChild(tracks, 0, R.id.imageViewTracksAdd).performClick();
		host.settle();
		rowChild((ListView) host.find("listViewAddPlaylistExistingPlaylists"), 0, R.id.linearLayoutPlaylistsItemMainComponent).performClick();
		host.settle();
		// Adding the first track again to the same playlist only shows this toast; cancel then
		// leaves the screen.
		assertEquals(str(R.string.song_already_exist_in_playlist), lastToast());
		host.step("tap ImageViewAddPlaylistFormCancelBtn");

		// A different track, the second row, added to the existing playlist makes two entries.
		rowChild(tracks, 1, R.id.imageViewTracksAdd).performClick();
		host.settle();
		rowChild((ListView) host.find("listViewAddPlaylistExistingPlaylists"), 0, R.id.linearLayoutPlaylistsItemMainComponent).performClick();
		host.settle();
		assertTrue(host.current() instanceof AlbumActivity);
		assertEquals(2, entries(serverPlaylists().getJSONObject(0)).size());
	}

	/** The heart on a track adds it to the favourites, a second tap removes it. */
	@Test
	public void toggleFavourite() throws Exception {
		start("201007770003");
		host.step("press أغاني النهر");
		ListView tracks = (ListView) host.find("listViewAlbumFormTracks");
		rowChild(tracks, 1, R.id.imageViewTracksFavorite).performClick();
		host.settle();
		assertEquals(str(R.string.song_added_to_favorite_playlist_msg), lastToast());
		assertEquals(1, entries(favourites()).size());
		// The local favourites copy must agree with the backend, checked through the track's own
		// Content object.
		assertTrue(UserManager.getInstance().isInFavoritePlaylist(content(tracks, 1)));

		rowChild(tracks, 1, R.id.imageViewTracksFavorite).performClick();
		host.settle();
		assertEquals(str(R.string.song_removed_to_favorite_playlist_msg), lastToast());
		assertEquals(0, entries(favourites()).size());
	}

	/**
	 * The now-playing tab lists the queue; a tap plays that track, edit mode drags a row,
	 * delete drops one, and save makes a playlist of the queue in its new order.
	 */
	@Test
	public void nowPlayingQueue() throws Exception {
		start("201007770004");
		host.step("press شوارع قديمة");
		// Later asserts read this same reference after the drag and the delete, so the test
		// expects it to reflect those edits.
		List<Content> queue = PlayerManager.getInstance().getNowPlayingContentList();
		int n = queue.size();
		// The steps below need at least three songs in the queue.
		String first = queue.get(0).getCode(), second = queue.get(1).getCode(), third = queue.get(2).getCode();
		host.step("tap imageViewHomeFormPlayerIcon");
		assertTrue(host.current() instanceof PlaylistsActivity);
		host.step("tap radioButtonPlaylistsFormNowPlaying");
		RecyclerView list = (RecyclerView) host.find("recyclerViewPlaylistsFormMyPlaylists");
		assertEquals(n, list.getAdapter().getItemCount());

		// A tap on row 2 plays the third song.
		host.step("row recyclerViewPlaylistsFormMyPlaylists 2");
		assertEquals(third, PlayerManager.getInstance().getCurrentContenId());

		host.step("tap imageViewPlaylistsNowPlayingFormEdit");
		// Dragging row 0 to 1 swaps the first two songs, as the next asserts check.
		host.step("drag recyclerViewPlaylistsFormMyPlaylists 0 1");
		assertEquals(second, queue.get(0).getCode());
		assertEquals(first, queue.get(1).getCode());
		host.step("tap imageViewPlaylistsNowPlayingFormEdit");

		// Row 3 is deleted, so the swapped first two rows stay in place for the saved order
		// checked below.
		holderView(list, 3).findViewById(R.id.deletePlaylistsNowPlayingItemImageView).performClick();
		host.settle();
		press(R.string.ok);
		assertEquals(n - 1, queue.size());
		assertEquals(n - 1, list.getAdapter().getItemCount());

		host.step("tap imageViewPlaylistsNowPlayingFormSave");
		host.step("type - Queue");
		press(R.string.ok);
		assertEquals(str(R.string.playlist_saved_succ), lastToast());
		List<String> saved = entries(serverPlaylists().getJSONObject(0));
		assertEquals(n - 1, saved.size());
		assertEquals(second, saved.get(0));
		assertEquals(first, saved.get(1));
		// Once saved, the save button hides.
		assertFalse(host.find("imageViewPlaylistsNowPlayingFormSave").isShown());
	}

	/**
	 * A playlist opens from its row; edit mode renames it and drags a song, and
	 * leaving edit mode saves both; a song's delete removes it from the playlist.
	 */
	@Test
	public void openRenameReorderAndRemoveSong() throws Exception {
		start("201007770005");
		// Also starts playback of the queue, which deletePlaylist relies on to test stopping.
		savedQueue("Mix");
		List<String> before = entries(serverPlaylists().getJSONObject(0));
		host.step("tap radioButtonPlaylistsFormMyPlaylists");
		ListView playlists = (ListView) host.find("listViewPlaylistsFormMyPlaylists");
		// Opens the playlist in row 0 by tapping the row.
		host.step("row listViewPlaylistsFormMyPlaylists 0");
		assertTrue(host.current() instanceof PlaylistActivity);
		RecyclerView songs = (RecyclerView) host.find("listViewPlaylistFormPlaylist");
		int n = before.size();
		assertEquals(n, songs.getAdapter().getItemCount());

		// Read before editing, to compare the rows' order after the drag.
		List<String> shown = songNames(songs);
		host.step("tap imageViewPlaylistFormEdit");
		host.step("type titlePlaylistEditText Night mix");
		host.step("drag listViewPlaylistFormPlaylist 0 2");
		host.step("tap imageViewPlaylistFormEdit");
		JSONObject p = serverPlaylists().getJSONObject(0);
		assertEquals("Night mix", p.getString("name"));
		List<String> after = entries(p);
		// the song dragged from the top lands third, the two below it move up
		assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), after.subList(0, 3));
		assertEquals(Arrays.asList(shown.get(1), shown.get(2), shown.get(0)), songNames(songs).subList(0, 3));
		assertEquals("Night mix", ((TextView) host.find("textViewPlaylistFormPlaylistTitle")).getText().toString());

		// an emptied title keeps the name, and the drag is saved all the same
		host.step("tap imageViewPlaylistFormEdit");
		// A type step with no text empties the title field.
		host.step("type titlePlaylistEditText");
		host.step("drag listViewPlaylistFormPlaylist 0 1");
		host.step("tap imageViewPlaylistFormEdit");
		assertEquals("Night mix", ((TextView) host.find("textViewPlaylistFormPlaylistTitle")).getText().toString());
		assertEquals(Arrays.asList(after.get(1), after.get(0)), entries(serverPlaylists().getJSONObject(0)).subList(0, 2));

		// Trace: before [b0,b1,b2…] became [b1,b2,b0…] after the first drag and [b2,b1,b0…] after
		// the second, so row 2 holds b0, the song asserted gone below.
		holderView(songs, 2).findViewById(R.id.deletePlaylistsNowPlayingItemImageView).performClick();
		host.settle();
		press(R.string.ok);
		assertEquals(str(R.string.remove_success), lastToast());
		after = entries(serverPlaylists().getJSONObject(0));
		assertEquals(n - 1, after.size());
		assertFalse(after.contains(before.get(0)));
		assertEquals(n - 1, songs.getAdapter().getItemCount());
	}

	/** A swipe on a playlist row shows delete; confirmed, the playlist is deleted and the player, playing it, stops. */
	@Test
	public void deletePlaylist() throws Exception {
		start("201007770006");
		savedQueue("Gone soon");
		host.step("tap radioButtonPlaylistsFormMyPlaylists");
		ListView playlists = (ListView) host.find("listViewPlaylistsFormMyPlaylists");
		// savedQueue left a song playing, so the later IDLE shows deleting the playlist stopped
		// it.
		assertFalse(PlayerManager.getInstance().getState() == PlayerManager.PlayerState.IDLE);
		host.step("swipe listViewPlaylistsFormMyPlaylists 0 left");
		// The options panel's x reaching 0 is how the swipe's reveal is checked.
		assertEquals(0f, rowChild(playlists, 0, R.id.linearLayoutPlaylistsItemOptions).getX(), 0f);
		rowChild(playlists, 0, R.id.imageViewPlaylistsItemDelete).performClick();
		host.settle();
		press(R.string.ok);
		assertEquals(str(R.string.playlist_successful_delete), lastToast());
		assertEquals(0, serverPlaylists().length());
		assertTrue(host.find("textviewNoPlayLists").isShown());
		assertEquals(PlayerManager.PlayerState.IDLE, PlayerManager.getInstance().getState());
	}

	// ------------------------------------------------------------------------------ helpers

	private void start(String mobile) throws Exception {
		// A pay-as-you-go line with an empty package state and renew date 0.
		start(host, mobile, "PayAsYouGo", "", 0);
	}

	/** Starts the app from the Vodafone IN app with a Youth line of this number, tariff and package state, its bundle billed. */
	static void start(AppHost host, String mobile, String tariff, String state, long renewDate) throws Exception {
		// Builds the same hand-off JSON shape PlayerJobsTest writes out as a literal.
		JSONObject pkg = new JSONObject().put("Package", "Youth").put("Tariff_type", tariff).put("Package_State", state)
				.put("Next_Renew_Date", renewDate);
		host.launchPaidLine(new JSONObject().put("Mazika_Vodafone_Object",
				new JSONObject().put("Mazika_Vodafone_MobileNumber", mobile).put("Mazika_Vodafone_Package", pkg)).toString());
	}

	/** Plays the first home category and saves the queue as a playlist from the now-playing tab. */
	private void savedQueue(String name) {
		// Presses the first home category card, opens the now-playing tab and saves the queue
		// under the given name.
		host.step("press شوارع قديمة");
		host.step("tap imageViewHomeFormPlayerIcon");
		host.step("tap radioButtonPlaylistsFormNowPlaying");
		host.step("tap imageViewPlaylistsNowPlayingFormSave");
		host.step("type - " + name);
		press(R.string.ok);
	}

	private void menu(int rowId) {
		menu(host, rowId);
	}

	static void menu(AppHost host, int rowId) {
		host.step("tap imageViewHomeFormMenu");
		// The menu row is looked up on the current activity after the menu opens, then clicked
		// directly.
		host.current().findViewById(rowId).performClick();
		host.settle();
	}

	static String str(int id) {
		// Reads from the application's resources, so it works without a current activity.
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	private void press(int stringId) {
		press(host, stringId);
	}

	static void press(AppHost host, int stringId) {
		// Presses the button whose label is this string on the current screen, then settles.
		host.press(host.current().getString(stringId));
		host.settle();
	}

	static boolean dialogShowing(AppHost host, int messageId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing count; ShadowDialog also keeps ones already dismissed.
			if (d.isShowing() && withText(d.getWindow().getDecorView(), host.current().getString(messageId)) != null) {
				return true;
			}
		}
		return false;
	}

	static String lastToast() {
		List<Toast> toasts = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
		// Returns null when no toast has been shown, otherwise the text of the most recent one.
		return toasts.isEmpty() ? null : AppHost.toastText(toasts.get(toasts.size() - 1));
	}

	/**
	 * Collects v and every view below it, depth first, parent before children.
	 */
	private static void all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
		}
	}

	static View withText(View v, String text) {
		List<View> found = new ArrayList<View>();
		all(v, found);
		for (View f : found) {
			// contentEquals compares any CharSequence, styled text included; views that are hidden
			// or off screen are skipped.
			if (f.isShown() && f instanceof TextView && text.contentEquals(((TextView) f).getText())) return f;
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View rowOf(ListView list, int position) {
		// Scrolls the row into view and idles the main looper so it is laid out before being read.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// List children are only the laid-out rows, so the index shifts: position 5, one header
		// and first visible position 3 give child 3.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static View rowChild(ListView list, int position, int id) {
		return rowOf(list, position).findViewById(id);
	}

	private static Content content(ListView list, int position) {
		// The adapter counts header rows, so the position is shifted past them.
		return (Content) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}

	private static View holderView(RecyclerView list, int position) {
		// Scroll then idle, so a holder exists; findViewHolderForAdapterPosition returns null for
		// a row that is not laid out.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	// ------------------------------------------------------------------------------ the backend's view

	/** The user's playlists on the backend, favourites left out. */
	private JSONArray serverPlaylists() throws Exception {
		// Favourites are the playlist flagged userFavorite; optBoolean treats a missing flag as
		// false, so such playlists are kept.
		JSONArray all = myPlaylists(), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (!all.getJSONObject(i).optBoolean("userFavorite")) out.put(all.getJSONObject(i));
		}
		return out;
	}

	private JSONObject favourites() throws Exception {
		JSONArray all = myPlaylists();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optBoolean("userFavorite")) return all.getJSONObject(i);
		}
		// Every favourite test expects the backend to already hold a favourites playlist.
		throw new AssertionError("no favourites playlist");
	}

	private JSONArray myPlaylists() throws Exception {
		// Asks the backend for the user's playlists, authorised by the token of the signed-in
		// account.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.base() + "/maz-web/api/playlist/find/my").openConnection();
		c.setRequestProperty("Auth-Token", UserManager.getInstance().getUserAccount().getAuthToken());
		// Try-with-resources closes the stream even when parsing fails.
		try (InputStream in = c.getInputStream()) {
			return new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
		}
	}

	/** The content codes of a playlist's entries, in order. */
	/** The song names the rows show, top first. */
	private List<String> songNames(RecyclerView list) {
		List<String> out = new ArrayList<String>();
		// Each row is scrolled into view before reading, so lists longer than the screen still
		// read fully.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			out.add(((TextView) holderView(list, i).findViewById(R.id.textViewPlaylistsNowPlayingName)).getText().toString());
		}
		return out;
	}

	private static List<String> entries(JSONObject playlist) throws Exception {
		JSONArray e = playlist.getJSONArray("playlistEntries");
		List<String> out = new ArrayList<String>();
		// Collects each entry's entryId in the backend's order, so order asserts compare content
		// codes.
		for (int i = 0; i < e.length(); i++) out.add(e.getJSONObject(i).getString("entryId"));
		return out;
	}
}
