/*
 * Drives the app in Robolectric through AppHost to check that a song can be downloaded, that the
 * downloads screen can play, retry and delete entries, and that a bundle without downloads or in
 * its grace period leads to the payment screen. DeviceDownloadManager answers the app's queries
 * with the id, status and file path of each request the app enqueued. finishDownload fills that
 * file from the backend, sets the status and then sends the completion broadcast. Every test
 * starts from a fresh process, whose media-info provider records each data source the player opens
 * into played, and the player is stopped after each test.
 */
package com.dalrodor.mazika.android;

import static com.dalrodor.mazika.android.PlaylistJobsTest.dialogShowing;
import static com.dalrodor.mazika.android.PlaylistJobsTest.lastToast;
import static com.dalrodor.mazika.android.PlaylistJobsTest.menu;
import static com.dalrodor.mazika.android.PlaylistJobsTest.press;
import static com.dalrodor.mazika.android.PlaylistJobsTest.rowChild;
import static com.dalrodor.mazika.android.PlaylistJobsTest.start;
import static com.dalrodor.mazika.android.PlaylistJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.view.DownloadsActivity;
import com.dalrodor.mazika.android.view.PaymentActivity;
import com.talravia.mazika.android.R;

/**
 * Downloading a song, the downloads screen and the renew-bundle
 * prompt. The host plays the part of Android's DownloadManager: it fetches what the app enqueued
 * and reports the end of the download with the system's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJobsTest.DeviceDownloadManager.class)
public class DownloadJobsTest {

	static {
		// The backend is started once per test class, before any test builds its host on it.
		AppHost.startBackend();
	}

	/**
	 * One day in milliseconds, added to the current time to set a bundle's expiry: 20 days ahead
	 * for an active line, one day ahead for a line in grace.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Host output goes to standard output only when the system property tpl.print is true, and
	 * otherwise into a discarded buffer.
	 */
	private final AppHost host = new AppHost(Boolean.getBoolean("tpl.print") ? System.out : new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
	/**
	 * Synchronized because the provider may add to it on the player's thread while manageDownloads
	 * polls it from the test thread.
	 */
	private final List<String> played = java.util.Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void freshProcess() {
		host.freshProcess();
		// The provider runs whenever the player prepares a source, so played lists every path or
		// URL the app asked to play, in order.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				try {
					// The string the DataSource was built from is kept in its private dataSource
					// field, so it is read by reflection.
					java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
					f.setAccessible(true);
					played.add((String) f.get(source));
				} catch (ReflectiveOperationException e) {
					// A reflection failure fails the test, instead of letting the player go on
					// without media info.
					throw new IllegalStateException(e);
				}
				// One hour of duration (3600000 ms) and no preparation delay, so playback neither
				// stalls nor ends while a test runs.
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
	}

	@After
	public void stopPlayer() {
		// Stopping and settling here keeps a song started by one test from playing on into the
		// next one's fresh process.
		PlayerManager.getInstance().stop();
		host.settle();
	}

	/** The download icon asks, the backend allows it, and the song goes to DownloadManager and ends up on the device. */
	@Test
	public void downloadSong() throws Exception {
		start(host, "201007770101", "Monthly", "Active", System.currentTimeMillis() + 20 * DAY);
		host.step("press أغاني النهر");
		ListView tracks = (ListView) host.find("listViewAlbumFormTracks");
		rowChild(tracks, 0, R.id.imageViewTracksDownload).performClick();
		host.settle();
		press(host, R.string.confirm_download_alert_button);
		assertEquals(str(R.string.downloads_added_to_queue), lastToast());
		assertEquals(1, downloads().getRequestCount());
		// The enqueued URI ends with streaming=0, which marks a download rather than a stream.
		assertTrue(request(queued(0)).getUri().toString().endsWith("&os=android&streaming=0"));

		File file = finishDownload(queued(0), DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(str(R.string.downloads_downloaded_successfully), lastToast());
		assertTrue(file.length() > 0);

		// A second tap on a downloaded song only shows a toast, so the request count stays at 1.
		rowChild(tracks, 0, R.id.imageViewTracksDownload).performClick();
		host.settle();
		assertEquals(str(R.string.downloads_already_downloaded), lastToast());
		assertEquals(1, downloads().getRequestCount());
	}

	/**
	 * The downloads screen lists the queue, plays a downloaded song from its file, retries a
	 * failed one, and a swipe's delete drops the record (the file stays).
	 */
	@Test
	public void manageDownloads() throws Exception {
		start(host, "201007770102", "Monthly", "Active", System.currentTimeMillis() + 20 * DAY);
		host.step("press أغاني النهر");
		ListView tracks = (ListView) host.find("listViewAlbumFormTracks");
		for (int i = 0; i < 2; i++) {
			rowChild(tracks, i, R.id.imageViewTracksDownload).performClick();
			host.settle();
			press(host, R.string.confirm_download_alert_button);
		}
		File file = finishDownload(queued(0), DownloadManager.STATUS_SUCCESSFUL);
		// The failure is reported last, so its toast is the latest one.
		finishDownload(queued(1), DownloadManager.STATUS_FAILED);
		assertEquals(str(R.string.downloads_fail_to_download), lastToast());
		host.step("back");
		menu(host, R.id.linearLayoutMenuDownloads);
		assertTrue(host.current() instanceof DownloadsActivity);
		ListView list = (ListView) host.find("listViewDownloadsList");
		assertEquals(3, list.getCount());

		rowChild(list, 1, R.id.imageViewDownloadsItemPlay).performClick();
		// Playback reaches the provider asynchronously, so this polls up to 500 times at 20 ms,
		// about ten seconds, settling the main looper each time.
		for (int i = 0; i < 500 && played.isEmpty(); i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(file.getAbsolutePath(), played.get(0));

		// Taken before the retry so that exactly one new request can be checked.
		int requests = downloads().getRequestCount();
		rowChild(list, 2, R.id.imageViewDownloadsItemRetry).performClick();
		host.settle();
		press(host, R.string.confirm_download_alert_button);
		assertEquals(requests + 1, downloads().getRequestCount());
		assertEquals(str(R.string.downloads_added_to_queue), lastToast());

		// The code is read before the delete so the lookup afterwards can show that the record is
		// gone.
		String code = UserManager.getInstance().getListDownloadedContents(true).get(0).getCode();
		fling(list, rowChild(list, 1, R.id.imageViewDownloadsItemPlay));
		assertTrue(rowChild(list, 1, R.id.imageViewDownloadsItemDelete).isShown());
		rowChild(list, 1, R.id.imageViewDownloadsItemDelete).performClick();
		host.settle();
		assertEquals(2, list.getCount());
		assertNull(UserManager.getInstance().getDownloadQueueItemFromContentCode(code));
		assertTrue(file.exists());
	}

	/**
	 * A download the bundle does not allow (PAYG bundle: no downloads) brings the renew prompt, whose
	 * button opens the payment screen; in the grace period the prompt comes without asking the backend.
	 */
	@Test
	public void renewBundlePrompt() throws Exception {
		start(host, "201007770103", "PayAsYouGo", "", 0);
		host.step("press أغاني النهر");
		rowChild((ListView) host.find("listViewAlbumFormTracks"), 0, R.id.imageViewTracksDownload).performClick();
		host.settle();
		press(host, R.string.confirm_download_alert_button);
		assertTrue(dialogShowing(host, R.string.bundle_exceeded_downloads_limit_alertmsg));
		press(host, R.string.bundle_exceeded_downloads_limit_alertbutton);
		assertTrue(host.current() instanceof PaymentActivity);

		// The second line gets a fresh process, and the request count is read only after that, so
		// the check below compares counts within this second part.
		host.freshProcess();
		int requests = downloads().getRequestCount();
		start(host, "201007770104", "Monthly", "Grace", System.currentTimeMillis() + DAY);
		host.step("press أغاني النهر");
		rowChild((ListView) host.find("listViewAlbumFormTracks"), 0, R.id.imageViewTracksDownload).performClick();
		host.settle();
		assertTrue(dialogShowing(host, R.string.vodafone_grace_alert_msg));
		press(host, R.string.vodafone_grace_alert_positiv_btn);
		assertTrue(host.current() instanceof PaymentActivity);
		// The grace prompt appears without any confirm dialog or download request, so the count is
		// unchanged.
		assertEquals(requests, downloads().getRequestCount());
	}

	/** A quick right-to-left fling across the list at the height of this view, from over the song's name. */
	private void fling(ListView list, View inRow) {
		int[] l = new int[2], v = new int[2];
		list.getLocationOnScreen(l);
		inRow.getLocationOnScreen(v);
		// y is the vertical centre of the given view in the list's own coordinates, so the touch
		// lands on that row.
		float y = v[1] - l[1] + inRow.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The gesture starts at 60% of the width and moves left 15% per step, to 45%, 30%, 15% and
		// 0%, with 10 ms of main-looper time between moves, then lifts at x = 0.
		AppHost.touch(list, MotionEvent.ACTION_DOWN, down, list.getWidth() * 0.6f, y);
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			AppHost.touch(list, MotionEvent.ACTION_MOVE, down, list.getWidth() * (0.6f - 0.15f * i), y);
		}
		AppHost.touch(list, MotionEvent.ACTION_UP, down, 0, y);
		host.settle();
	}

	// ------------------------------------------------------------------------------ the host as DownloadManager

	/** Robolectric's DownloadManager, answering a query with the file a download was saved to, as the device does. */
	@Implements(DownloadManager.class)
	public static class DeviceDownloadManager extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor c = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_LOCAL_FILENAME});
			// Only the ids named in the query are answered, and any id with no enqueued request is
			// skipped.
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				DownloadManager.Request r = getRequest(id);
				if (r != null) {
					ShadowRequest s = Shadow.extract(r);
					// The status comes from the shadow request and the file name from the
					// request's destination, so the app reading COLUMN_LOCAL_FILENAME finds the
					// file that finishDownload wrote.
					c.addRow(new Object[] {id, s.getStatus(), s.getDestination().getPath()});
				}
			}
			return c;
		}
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The DownloadManager id of the app's n-th queued download. */
	private static long queued(int n) {
		UserManager users = UserManager.getInstance();
		// n follows the order of getListDownloadedContents(false); the content code found there is
		// mapped to its queue item and then to the DownloadManager id.
		return users.getDownloadQueueItemFromContentCode(users.getListDownloadedContents(false).get(n).getCode()).getDownloadId();
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(downloads().getRequest(id));
	}

	/** Fetches the enqueued file from the backend (path and query kept), then reports the download's end. */
	private File finishDownload(long id, int status) throws Exception {
		ShadowDownloadManager.ShadowRequest r = request(id);
		// The app chose the destination when it enqueued the request, and the file is created
		// there.
		File file = new File(r.getDestination().getPath());
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			Uri uri = r.getUri();
			// The request's path and query are kept but requested from the backend base, so the
			// file holds what the backend serves for that download.
			try (InputStream in = new URL(AppHost.backend.base() + uri.getEncodedPath() + "?" + uri.getEncodedQuery()).openStream()) {
				FileUtils.copyInputStreamToFile(in, file);
			}
		}
		// The status is set before the broadcast so the app's query in its receiver already sees
		// the final status.
		r.setStatus(status);
		host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		host.settle();
		return file;
	}
}
