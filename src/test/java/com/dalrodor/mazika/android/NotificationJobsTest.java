package com.dalrodor.mazika.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.NotificationManagerActivity;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.view.ArtistActivity;
import com.dalrodor.mazika.android.view.ArtistListActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.NotificationsActivity;
import com.dalrodor.mazika.android.view.WebViewActivity;
import com.talravia.mazika.android.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A push received in the foreground (dialog) or the background (status
 * bar), opening it, the notifications list, and web pages shown in the app. The host plays GCM:
 * it sends the RECEIVE broadcast with the push's data, and says whether the app is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	static {
		AppHost.startBackend();
	}

	final AppHost host = new AppHost(SocialJobsTest.OUT);

	@Before
	public void freshProcess() {
		host.freshProcess();
	}

	@After
	public void tearDown() {
		SocialJobsTest.closeAll(host);
	}

	/** A push in the foreground shows a dialog, whose View opens the web page in the app. */
	@Test
	public void pushInForegroundShowsDialog() throws Exception {
		launch();
		onTop(true);
		int unread = unread();
		String page = AppHost.backend.base() + "/news/concert";
		push("msg", "Concert tonight", "description", "Live at nine", "url", page);
		waitFor(NotificationManagerActivity.class);
		assertEquals("Live at nine", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.press(host.app().getString(R.string.later));
		host.settle();
		assertEquals(unread + 1, unread());
		assertFalse(host.current() instanceof NotificationManagerActivity);

		push("msg", "Concert again", "url", page);
		waitFor(NotificationManagerActivity.class);
		host.press(host.app().getString(R.string.view));
		host.settle();
		assertTrue(host.current() instanceof WebViewActivity);
		assertEquals(page, shadowOf((WebView) host.find("webViewWebView")).getLastLoadedUrl());
		assertEquals(unread + 1, unread());

		// a link the app does not know is dropped: OK only
		push("msg", "Odd link", "url", "mazika://artist/");
		waitFor(NotificationManagerActivity.class);
		assertEquals("Odd link", UserManager.getInstance().getNotificationList().get(0).getTitle());
		assertNull(UserManager.getInstance().getNotificationList().get(0).getUrl());
		host.press(host.app().getString(R.string.ok));
		host.settle();
		assertTrue(host.current() instanceof WebViewActivity);
	}

	/** A push in the background, then the status-bar notification opens its target. */
	@Test
	public void pushInBackgroundThenOpened() throws Exception {
		launch();
		onTop(false);
		int unread = unread();
		push("msg", "New artists", "description", "Meet them", "url", "mazika://artists");
		Notification n = waitForNotification();
		assertEquals("New artists", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Meet them", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(unread + 1, unread());

		onTop(true);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		host.launch(NotificationManagerActivity.class, open);
		assertTrue(host.current() instanceof ArtistListActivity);
		assertEquals(unread, unread());

		// one without a link opens the list; one may ask to drop the cached catalogue
		onTop(false);
		String language = Engine.getAppConfiguration().getLanguage();
		assertTrue(Engine.DataFolder.COLLECTION_CACH.list().length > 0);
		push("msg", "Fresh catalogue", "shouldClearCache", "true");
		open = shadowOf(waitForNotification().contentIntent).getSavedIntent();
		assertEquals(0, Engine.DataFolder.COLLECTION_CACH.list().length);
		assertEquals(language, CachingManager.getInstance().loadAppConfiguration().getLanguage());
		host.launch(NotificationManagerActivity.class, open);
		assertTrue(host.current() instanceof NotificationsActivity);
	}

	/** The list shows the pushes, marks them read, and a tap opens a push's URL. */
	@Test
	public void notificationsListMarksReadAndOpensUrl() throws Exception {
		launch();
		onTop(false);
		push("msg", "Plain news");
		waitForNotification();
		push("msg", "Artist news", "url", "mazika://artist/101");
		waitForNotification();
		onTop(true);
		host.step("tap imageViewHomeFormMenu");
		assertEquals(String.valueOf(unread()), text(R.id.textViewMenuNotificationsUnreadNumber));
		host.step("tap linearLayoutMenuNotifications");
		assertTrue(host.current() instanceof NotificationsActivity);
		assertEquals(0, unread());
		ListView list = (ListView) host.find("listViewNotificationsList");
		SocialJobsTest.rowWith(host, list, "Plain news").performClick();
		host.settle();
		assertTrue(host.current() instanceof NotificationsActivity);
		SocialJobsTest.rowWith(host, list, "Artist news").performClick();
		host.settle();
		assertTrue(host.current() instanceof ArtistActivity);
		assertEquals("نور حمدي", ((TextView) host.find("textViewArtistTopSectionFormArtistName")).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	private void launch() throws Exception {
		assertTrue(host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json")) instanceof HomeActivity);
	}

	/**
	 * What the system tells when the app is on top or behind the launcher: since Android 5 the running
	 * tasks hold only the app's own task either way, and its process is in the foreground or cached.
	 */
	private void onTop(boolean app) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(host.app(), HomeActivity.class);
		ActivityManager am = (ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		host.reportProcess(app);
	}

	/** GCM delivers a push with these data pairs. */
	private void push(String... data) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.mazika.vodafone.android");
		intent.setPackage(host.app().getPackageName());
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		host.app().sendBroadcast(intent);
		host.settle();
	}

	/** The handler works on its own thread. */
	private void waitFor(Class<?> screen) throws InterruptedException {
		for (int i = 0; i < 250 && !screen.isInstance(host.current()); i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertTrue(screen.getSimpleName(), screen.isInstance(host.current()));
	}

	private Notification waitForNotification() throws InterruptedException {
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 250 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private static int unread() {
		return UserManager.getInstance().getNumberOfUnreadNotifications();
	}

	private String text(int id) {
		return ((TextView) host.find(host.app().getResources().getResourceEntryName(id))).getText().toString();
	}
}
