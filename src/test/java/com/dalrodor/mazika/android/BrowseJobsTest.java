/*
 * Robolectric tests that start a backend once per class and then drive the app through an AppHost,
 * always entering Home through a hand-off whose phone number is swapped. From there they tap, type
 * and drag through the screens and check titles, list rows, player state, and which backend path
 * each shown image was loaded from. Each test begins in a fresh process and ends with the player
 * stopped. Helpers walk the current activity's decor view tree in depth-first order to find views
 * by type or id, read rows from list adapters, and read the image cache's private memory cache to
 * map a drawable back to its key.
 */
package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.applidium.headerlistview.HeaderListView;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.ArtistActivity;
import com.dalrodor.mazika.android.view.ArtistListActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PaymentActivity;
import com.dalrodor.mazika.android.view.SearchActivity;
import com.dalrodor.mazika.android.view.component.AdLayout;
import com.s2c.android.bitmaploader.ImageCache;
import com.talravia.mazika.android.R;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.NullOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Browsing the catalogue, and the images the backend serves on those screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	static {
		// Runs once, when the class loads, so every test in the class shares one backend.
		AppHost.startBackend();
	}

	/**
	 * Boolean.getBoolean reads the system property tbrowse.print, so the host writes to standard
	 * output only when it is set to true; otherwise its output is discarded.
	 */
	private final AppHost host = new AppHost(Boolean.getBoolean("tbrowse.print") ? System.out : new PrintStream(new NullOutputStream()));

	@Before
	public void freshProcess() {
		// Runs before each test, so no test starts with the screens, caches or player state of an
		// earlier one.
		host.freshProcess();
	}

	@After
	public void stopPlayer() {
		// a song left playing would report its listen (a 30 s timer) in a later test
		PlayerManager.getInstance().stop();
		// The stop is settled here, so the test ends with it already processed.
		host.settle();
	}

	private Activity start() throws Exception {
		// a line of its own, so the account holds whatever other tests did to theirs
		Activity home = host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json")
				.replace("201001234567", "201009990009"));
		// Fails the test at once if the hand-off did not land on Home, because every test's later
		// lookups assume that screen.
		assertEquals(HomeActivity.class, home.getClass());
		return home;
	}

	@Test
	public void homeShowsEachCategoryWithItsItemsAndImages() throws Exception {
		start();
		// texts keeps only shown views in tree order, so this checks both the order of the four
		// category titles and that all four are visible.
		assertEquals(Arrays.asList("إصدارات جديدة", "أشهر الفنانين", "ألبومات مختارة", "مزيكا ميكس"),
				texts(host.current().getWindow().getDecorView(), R.id.textViewCategoryFragmentCategoryTitle));
		List<ViewPager> pagers = views(ViewPager.class);
		// The counts cover all four pagers, in the same tree order as the titles. The first-item
		// and image arrays cover only the first three, so the last loop checks no page of the mix
		// category.
		int[] counts = {6, 4, 4, 2};
		String[] firstItems = {"شوارع قديمة", "نور حمدي", "أضواء المدينة"};
		String[] images = {"/rcsl/image/album/206.png", "/rcsl/image/artist/101.png", "/rcsl/image/album/201.png"};
		for (int i = 0; i < counts.length; i++) {
			assertEquals(counts[i], pagers.get(i).getAdapter().getCount());
		}
		for (int i = 0; i < firstItems.length; i++) {
			// Arabic reads the pager backwards: it opens on its last page, which holds the first item.
			ViewPager pager = pagers.get(i);
			// For example, the first pager has 6 items, so it must open on page 5.
			assertEquals(counts[i] - 1, pager.getCurrentItem());
			// pageWith looks only at the pages the pager has laid out, so the first item is found
			// because the pager opens on its page.
			View page = pageWith(pager, firstItems[i]);
			assertImageFrom(images[i], (ImageView) page.findViewById(R.id.imageViewSingerSongFormImage));
		}
	}

	@Test
	public void aCategoryThatFailsOffersARetryThatLoadsIt() throws Exception {
		start();
		// delete returns false if the file is absent, so this also checks that start() cached this
		// category. Without the file, the next launch has to fetch it.
		assertTrue(new File(Engine.DataFolder.COLLECTION_CACH, "ContentCollection_2_2_").delete());
		ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the fetch for the deleted category fails. Category 1 keeps its
		// cache file, so it still shows its 4 items below.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.launch(HomeActivity.class, new Intent());
		View songs = categoryFragmentView(0);
		View retry = songs.findViewById(R.id.textViewReloadCategoryFragment);
		assertTrue(retry.isShown());
		assertEquals(0, ((ViewPager) songs.findViewById(R.id.viewPagerCategoryFragment)).getChildCount());
		assertEquals(4, ((ViewPager) categoryFragmentView(1).findViewById(R.id.viewPagerCategoryFragment)).getAdapter().getCount());

		// The network has to be back before the retry tap; otherwise the retry fails the same way.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		retry.performClick();
		host.settle();
		assertTrue(!retry.isShown());
		// The fragment's view is looked up again, and the category now reports the same 6 items
		// that Home showed in the first test.
		assertEquals(6, ((ViewPager) categoryFragmentView(0).findViewById(R.id.viewPagerCategoryFragment)).getAdapter().getCount());
	}

	@Test
	public void homeAdsComeFromTheBackendAndATapOpensTheirTarget() throws Exception {
		start();
		List<AdLayout> ads = views(AdLayout.class);
		assertEquals(1, ads.size());
		ViewFlipper flipper = ads.get(0).getViewflipperAd();
		assertEquals(2, flipper.getChildCount());
		// Ad images are matched only on the resize path prefix that both full URLs contain.
		assertImageFrom("/maz-web/api/file/resize/", (ImageView) flipper.getChildAt(0));
		assertImageFrom("/maz-web/api/file/resize/", (ImageView) flipper.getChildAt(1));

		// The second ad points at mazika://album/205: the album screen opens from the id alone.
		flipper.getChildAt(1).performClick();
		host.settle();
		assertEquals(AlbumActivity.class, host.current().getClass());
		assertEquals("أغاني النهر", ((TextView) host.find("textViewAlbumFormAlbumName")).getText().toString());
		// listTexts reads every adapter row, so tracks scrolled out of view still count.
		assertEquals(Arrays.asList("النهر الأزرق", "مركب الصباح"), listTexts("listViewAlbumFormTracks", R.id.artistDetailsItemName));
		assertImageFrom("/rcsl/image/album/205.png", (ImageView) host.find("imageViewAlbumFormImage"));

		// The album's own ad points at mazika://artist/104: the artist screen opens from the id alone.
		List<AdLayout> albumAds = views(AdLayout.class);
		assertEquals(1, albumAds.size());
		albumAds.get(0).getViewflipperAd().getChildAt(0).performClick();
		host.settle();
		assertEquals(ArtistActivity.class, host.current().getClass());
		assertEquals("فرقة النيل", ((TextView) host.find("textViewArtistTopSectionFormArtistName")).getText().toString());
		// HeaderListView wraps a plain ListView. rowTexts skips adapter rows that lack the id, so
		// only track names are collected.
		ListView sections = ((HeaderListView) host.find("listViewArtist")).getListView();
		assertEquals(Arrays.asList("النهر الأزرق", "مركب الصباح"), rowTexts(sections, R.id.artistDetailsItemName));
	}

	@Test
	public void anAlbumCardOpensTheAlbumWhosePlayAllPlaysItsTracks() throws Exception {
		start();
		// The third pager in tree order is the album category, per the title order checked on
		// Home.
		ViewPager albums = views(ViewPager.class).get(2);
		pageWith(albums, "أضواء المدينة").performClick();
		host.settle();
		assertEquals(AlbumActivity.class, host.current().getClass());
		assertEquals(Arrays.asList("أضواء المدينة", "قطار الليل", "مقعد الشباك"), listTexts("listViewAlbumFormTracks", R.id.artistDetailsItemName));
		host.step("tap buttonAlbumFormPlayAll");
		// Play all has set the player's current content to 30001.
		assertEquals("30001", player().getCurrentContenId());
	}

	@Test
	public void eachVisibleSideMenuRowOpensItsScreen() throws Exception {
		start();
		// Each pair holds the id name of a menu row and the simple class name of the activity that
		// tapping it must open.
		String[][] rows = {{"menuItemArtists", "ArtistListActivity"}, {"linearlayoutMenuFormMyPlaylists", "PlaylistsActivity"},
				{"radioMenuLinearlayout", "RadioChannelsActivity"}, {"linearLayoutMenuMyFavorites", "PlaylistActivity"},
				{"linearLayoutMenuDownloads", "DownloadsActivity"}, {"linearLayoutMenuNotifications", "NotificationsActivity"},
				{"linearLayoutMenuSubscription", "PaymentActivity"}};
		for (String[] row : rows) {
			// The menu is opened again on each pass, because the previous row's tap left Home.
			host.step("tap imageViewHomeFormMenu");
			assertTrue(row[0], shownInMenu(row[0]));
			host.step("tap " + row[0]);
			assertEquals(row[1], host.current().getClass().getSimpleName());
			if (row[0].equals("radioMenuLinearlayout")) {
				// the menu of any other screen leads back Home
				host.step("tap menuItemHome");
				assertEquals(HomeActivity.class, host.current().getClass());
			}
			// Activities are finished until Home is on top again, so the next pass opens the menu
			// from Home.
			while (!(host.current() instanceof HomeActivity)) {
				host.current().finish();
				host.settle();
			}
		}
		host.step("tap imageViewHomeFormMenu");
		host.step("tap linearLayoutMenuHelp");
		// Help opens no screen: it shows an overlay on Home.
		assertTrue(host.find("relativeLayoutHomeFormHelper").isShown());
		// hidden in this flavor: settings, user image, logout; social without a Facebook link
		for (String hidden : new String[] {"linearLayoutMenuSetting", "menuUserImageView", "menuItemLogout", "linearLayoutMenuSocial"}) {
			assertTrue(hidden, !shownInMenu(hidden));
		}
	}

	@Test
	public void searchListsSongsArtistsAndAlbumsPageByPageAndIgnoresPercent() throws Exception {
		start();
		host.step("tap imageViewHomeSearch");
		assertEquals(SearchActivity.class, host.current().getClass());
		// Single-letter search: each tab's label ends with its result count in parentheses, 21
		// songs, 3 artists and 7 albums.
		host.step("type editTextSearchSearch ا");
		host.step("tap imageViewSearchSearchIcon");
		assertTrue(tab("radioBtnSearchSongs").endsWith("(21)"));
		assertTrue(tab("radioBtnSearchArtists").endsWith("(3)"));
		assertTrue(tab("radioBtnSearchAlbums").endsWith("(7)"));
		ListView songs = (ListView) host.find("listViewSearchSongs");
		// The first page holds 20 of the 21 songs; the drags below must bring in the last one.
		assertEquals(20, listTexts("listViewSearchSongs", R.id.artistDetailsItemName).size());
		// scrolling to the end of the songs asks for page 2
		drag(songs, songs.getHeight() - 5, 5);
		drag(songs, songs.getHeight() - 5, 5);
		host.settle();
		assertEquals(21, listTexts("listViewSearchSongs", R.id.artistDetailsItemName).size());
		host.step("tap radioBtnSearchArtists");
		assertEquals(Arrays.asList("ليلى فارس", "فرقة النيل", "سارة عادل"), listTexts("listViewSearchArtists", R.id.artistItemFirstLine));
		host.step("tap radioBtnSearchAlbums");
		assertEquals(7, listTexts("listViewSearchAlbums", R.id.textViewAlbumsItemFormAlbumName).size());

		// a keyword with % is not searched: no request, no results at once
		host.step("type editTextSearchSearch ا%");
		// Clicked directly rather than through host.step, and with no settle before the checks, so
		// the asserts below see the screen right after the click.
		host.find("imageViewSearchSearchIcon").performClick();
		assertTrue(!host.find("progressBarSearchLoad").isShown());
		assertTrue(host.find("textViewSearchNoResults").isShown());
		host.settle();
		assertTrue(tab("radioBtnSearchAlbums").endsWith("(0)"));
		assertTrue(!host.find("listViewSearchAlbums").isShown());
	}

	@Test
	public void aRadioChannelPlaysAndATapStopsIt() throws Exception {
		start();
		host.step("tap imageViewHomeFormMenu");
		host.step("tap radioMenuLinearlayout");
		assertEquals(Arrays.asList("راديو طرب", "راديو بوب", "راديو الشارع"), listTexts("radioChannelsRadioListView", R.id.nameRadioItemTextView));
		View channel = rowWith((ListView) host.find("radioChannelsRadioListView"), R.id.nameRadioItemTextView, "راديو طرب");
		assertImageFrom("/rcsl/image/category/501.png", (ImageView) channel.findViewById(R.id.imageRadioItemImageView));
		channel.performClick();
		host.settle();
		PlayerManager player = player();
		assertEquals("501", player.getRadioChannel().getCatId());
		// Any of these four contents is accepted as the one the channel started, and the failure
		// message shows the actual id.
		assertTrue(player.getCurrentContenId(), Arrays.asList("30005", "30006", "30009", "30010").contains(player.getCurrentContenId()));
		assertTrue(!player.isIdle());
		// A second tap on the playing channel clears the radio channel and leaves the player idle.
		rowWith((ListView) host.find("radioChannelsRadioListView"), R.id.nameRadioItemTextView, "راديو طرب").performClick();
		host.settle();
		assertNull(player.getRadioChannel());
		assertTrue(player.isIdle());
	}

	@Test
	public void theArtistListFiltersByNameAndATapOpensTheArtistsTopTracksAndAlbums() throws Exception {
		start();
		host.step("tap imageViewHomeFormMenu");
		host.step("tap menuItemArtists");
		assertEquals(ArtistListActivity.class, host.current().getClass());
		// Expects all six artists in this order before any filter.
		assertEquals(Arrays.asList("سارة عادل", "عمر زكي", "فرقة النيل", "كريم صبري", "ليلى فارس", "نور حمدي"),
				listTexts("listViewArtistsList", R.id.artistItemFirstLine));
		// the ARTIST_LIST ad sits among the rows
		assertImageFrom("/maz-web/api/file/resize/", (ImageView) views(AdLayout.class).get(0).getViewflipperAd().getChildAt(0));
		host.step("tap imageViewArtistsListFormSearch");
		host.step("type editTextArtistsListFormSearch ليلى");
		assertEquals(Arrays.asList("ليلى فارس"), listTexts("listViewArtistsList", R.id.artistItemFirstLine));
		ListView list = (ListView) host.find("listViewArtistsList");
		View row = rowWith(list, R.id.artistItemFirstLine, "ليلى فارس");
		assertImageFrom("/rcsl/image/artist/103.png", (ImageView) row.findViewById(R.id.artistItemImageView));
		// After the filter only one row is left, so row 0 is that artist.
		host.step("row listViewArtistsList 0");

		assertEquals(ArtistActivity.class, host.current().getClass());
		assertEquals("ليلى فارس", ((TextView) host.find("textViewArtistTopSectionFormArtistName")).getText().toString());
		assertImageFrom("/rcsl/image/artist/103.png", (ImageView) host.find("imageViewArtistTopSectionFormImage"));
		ListView sections = ((HeaderListView) host.find("listViewArtist")).getListView();
		assertEquals(Arrays.asList("ارقص معي", "ضوء القمر", "رحلة الغروب"), rowTexts(sections, R.id.artistDetailsItemName));
		// The albums tab refills the same sections list, so the view found above now shows album
		// names.
		host.step("tap relativeLayoutArtistFormAlbums");
		assertEquals(Arrays.asList("ضوء القمر"), rowTexts(sections, R.id.textViewAlbumsItemFormAlbumName));
		// Play all plays every track of the artist, under the artist's name
		host.step("tap imageViewArtistFormPlayAll");
		PlayerManager player = player();
		assertEquals("30007", player.getCurrentContenId());
		assertEquals("ليلى فارس", player.getNowPlayingCollectionName());
	}

	// ------------------------------------------------------------------------------------ helpers

	private View categoryFragmentView(int index) {
		List<View> titles = new ArrayList<View>();
		collectById(host.current().getWindow().getDecorView(), R.id.textViewCategoryFragmentCategoryTitle, titles);
		// Unlike texts, collectById keeps hidden titles too, so index counts every category
		// fragment. The title's parent is returned because the retry text and pager are looked up
		// inside it.
		return (View) titles.get(index).getParent();
	}

	private static View pageWith(ViewPager pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (texts(page, R.id.textViewSingerSongItemSong).contains(text) || texts(page, R.id.textViewSingerSongItemSinger).contains(text)) {
				return page;
			}
		}
		// Throwing AssertionError fails the test and names the missing text.
		throw new AssertionError("no page shows " + text);
	}

	/** The image loader put a bitmap downloaded from this backend path into the view. */
	private void assertImageFrom(String path, ImageView view) throws Exception {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable) {
			// Layer 1 of a transition is the image being faded to, so the loaded bitmap is checked
			// rather than the starting layer.
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		// the URL the loader tags on a download, else the memory-cache key of the image's first load
		Object url = view.getTag(R.id.view_tag_image_fetcher_url);
		// mMemoryCache is private to ImageCache, so reflection is used. The cache comes from the
		// current activity's fetcher, so this must run before navigating away.
		Field memory = ImageCache.class.getDeclaredField("mMemoryCache");
		memory.setAccessible(true);
		@SuppressWarnings("unchecked")
		LruCache<String, BitmapDrawable> cached = (LruCache<String, BitmapDrawable>) memory.get(
				((MazikaBaseActivity) host.current()).getImageFetcher().getImageCache());
		if (url == null && cached != null) {
			// The value is matched by identity. The loop runs to the end, so when several keys map
			// to this drawable the last one in the snapshot wins.
			for (Map.Entry<String, BitmapDrawable> e : cached.snapshot().entrySet()) {
				url = e.getValue() == d ? e.getKey() : url;
			}
		}
		// contains rather than equals, so a path prefix such as the resize endpoint matches full
		// URLs with query parts.
		assertTrue(String.valueOf(url), url != null && String.valueOf(url).contains(path));
		// exactly a BitmapDrawable: the loader's placeholder while loading is a subclass
		assertTrue(String.valueOf(d), d != null && d.getClass() == BitmapDrawable.class && ((BitmapDrawable) d).getBitmap() != null);
	}

	/**
	 * Depth-first, parent before children, so the list follows layout order and index i of the
	 * pagers is the i-th category.
	 */
	private <T extends View> List<T> views(Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(host.current().getWindow().getDecorView(), type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/**
	 * Unlike texts, this adds views whatever their visibility.
	 */
	private static void collectById(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectById(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** A finger drawn up or down the view, in small moves. */
	private void drag(View v, int fromY, int toY) {
		// Events get synthetic times from one start instant: down at fromY, ten moves 10 ms apart,
		// then up 200 ms after the down. Each move covers one tenth more of the distance; for
		// example, from 395 to 5 the i-th move lands at 395 - 39i, so the last move is at 5.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
		host.settle();
	}

	private PlayerManager player() {
		// The cast assumes the current screen is a MazikaBaseActivity; any other activity throws
		// ClassCastException here.
		return ((MazikaBaseActivity) host.current()).getMediaPlayerService();
	}

	private boolean shownInMenu(String idName) {
		// Walks from the view itself up through its parents and stops at the menu fragment, which
		// is not checked. The first ancestor that is not VISIBLE makes the row count as hidden.
		for (View p = host.find(idName); p != null && p.getId() != R.id.fragmentHomeFormMenu; p = (View) p.getParent()) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private String tab(String idName) {
		return ((TextView) host.find(idName)).getText().toString();
	}

	/** The laid-out row of the list whose view with this id shows the text. */
	private static View rowWith(ListView list, int id, String text) {
		// Only rows the list has laid out are searched, unlike rowTexts, so the returned row can
		// be clicked or read for its image.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && text.equals(((TextView) v).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private List<String> listTexts(String listId, int id) {
		return rowTexts((ListView) host.find(listId), id);
	}

	/** The texts of the views with this id in every row of the list's adapter, laid out or not. */
	private static List<String> rowTexts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row for each
			// position. These rows are not attached to the list, which is why hidden positions can
			// be read.
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** The texts of the shown views with this id, in layout order. */
	static List<String> texts(View root, int id) {
		List<View> found = new ArrayList<View>();
		collectById(root, id, found);
		List<String> out = new ArrayList<String>();
		for (View v : found) {
			// isShown also requires every ancestor to be visible and the view to be attached, so
			// text in hidden fragments or pages is left out.
			if (v.isShown()) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
