/*
 * Drives the app under Robolectric through AppHost against the local backend and checks playback
 * from the outside: starting a song from home, a refused stream check, failing and finishing
 * tracks, the ringback SMS, the full player's controls, notification and media-button actions,
 * audio focus and the mini player button. Each test starts from a fresh host whose MediaPlayer
 * hooks, installed in setUp, record every player the app creates and every stream URL it opens,
 * giving each source a one-hour length. The playback service works on its own thread, so the until
 * helpers poll (sleep 20 ms, settle the host, at most 500 rounds) before asserting. PlayerManager
 * is a singleton that outlives each test, so tearDown leaves it stopped and released.
 */
package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager.PlayerState;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.PlayerActivity;
import com.dalrodor.mazika.android.view.PlaylistsActivity;
import com.talravia.mazika.android.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Playing a song, the ringback tone, the full player, the notification
 * buttons, the media buttons, audio focus and the mini player button. Songs are played from the home
 * screen's "New releases" cards (City Lights, the third of six, has a ringback tone; Two Voices follows).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	static {
		// Runs once when the class loads, so the backend is listening before setUp builds the
		// first host.
		AppHost.startBackend();
	}

	/**
	 * The home card pressed by its title; every test that plays it expects content code 30001.
	 */
	private static final String CITY_LIGHTS = "أضواء المدينة";

	/**
	 * Rebuilt in every setUp, so no screen or dialog state carries between tests.
	 */
	private AppHost host;
	/** The media players the app created (the service plays on its own thread) and their sources. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Appended to from the service's thread as players prepare; tests read only the last entry,
	 * the URL of the latest stream.
	 */
	private final List<String> sources = new ArrayList<String>();

	@Before
	public void setUp() {
		// Host output goes straight to stdout here, unlike PlaylistJobsTest, which discards it
		// unless asked.
		host = new AppHost(System.out);
		host.freshProcess();
		// as the host's provider, noting each source
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Locked because the provider is called on whatever thread prepares the player,
				// while the test thread reads the list.
				synchronized (sources) {
					sources.add(url(source));
				}
				// A 3,600,000 ms (one hour) duration with no preparation delay; the full-player
				// test checks that the seek bar's max matches it.
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
		// Every MediaPlayer built from now on is recorded in creation order, which lastPlayer
		// relies on to find the service's current one.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (players) {
					players.add(player);
				}
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// the player manager outlives the test: leave it idle with the service's player released
		PlayerManager.getInstance().stop();
		// With no player ever created, untilReleased would poll for ten seconds and then fail on
		// an empty list, so the wait is skipped.
		if (!players.isEmpty()) {
			untilReleased();
		}
	}

	// ----------------------------------------------------------------- playing a song

	@Test
	public void aSongTappedOnHomeStreamsFromTheBackendAndCountsAsAListenAfterTheDelay() throws Exception {
		// Signs in from the hand-off stub, a pay-as-you-go line, so the later stream check is not
		// refused.
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		int streamsBefore = streams();

		host.step("press " + CITY_LIGHTS);
		// Taken right after the tap, so the sleep below measures the logging delay from the same
		// moment the app's timer starts.
		long tapped = System.currentTimeMillis();
		until(PlayerState.PLAYING);

		assertEquals("30001", PlayerManager.getInstance().getCurrentContenId());
		assertTrue(lastPlayer().isPlaying());
		String url = sources.get(sources.size() - 1);
		// The stream must come from the local backend and carry the streaming query suffix the app
		// appends.
		assertTrue(url, url.startsWith(AppHost.backend.base()) && url.endsWith("&os=android&streaming=1"));
		// Opens the same URL directly to prove the backend really serves audio bytes, not only
		// that the app built a URL.
		HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, stream.getResponseCode());
		InputStream in = stream.getInputStream();
		assertTrue(in.read(new byte[1024]) > 0);
		in.close();
		assertEquals(CITY_LIGHTS, foregroundNotification().tickerText.toString());

		// not at the start: after Consts.getPlaySongLogAfterTime() of real time (a java.util.Timer) the
		// listen is reported and deducted
		assertEquals(streamsBefore, streams());
		// Sleeps out what remains of the delay; for example, a 10,000 ms delay with 4,000 ms gone
		// sleeps 6,000 ms, and max keeps a late check from passing a negative value, which
		// Thread.sleep rejects.
		Thread.sleep(Math.max(0, tapped + Consts.getPlaySongLogAfterTime() - System.currentTimeMillis()));
		// Then polls for up to another 60 s, settling each round so the report's result reaches
		// the account's counter on the main looper.
		for (long give = System.currentTimeMillis() + 60000; streams() == streamsBefore && System.currentTimeMillis() < give;) {
			Thread.sleep(50);
			host.settle();
		}
		assertEquals(streamsBefore + 1, streams());
	}

	@Test
	public void aRefusedStreamCheckStopsPlaybackOffersRenewalAndBlocksTheNextStart() throws Exception {
		// a monthly line whose bundle is on while the app signs in and opens home, and over when a song
		// is tapped: the stream check (PUT billing/stream/song) then answers 600
		Activity home = host.launchPaidLine("{\"Mazika_Vodafone_Object\":{\"Mazika_Vodafone_MobileNumber\":\"201001230017\","
				+ "\"Mazika_Vodafone_Package\":{\"Package\":\"Youth\",\"Tariff_type\":\"Monthly\",\"Package_State\":\"Active\","
				+ "\"Next_Renew_Date\":" + (System.currentTimeMillis() + 20L * 24 * 3600 * 1000) + "}}}");
		// The launch must reach home; its renewal date, 20 days (1,728,000,000 ms) ahead, keeps
		// the bundle active through sign-in.
		assertTrue(String.valueOf(home), home instanceof HomeActivity);
		// Ended only after home is open, so sign-in succeeds and just the stream check on the next
		// tap is refused.
		AppHost.backend.endBundle("201001230017@vodafonein.com.eg");
		try {
			host.step("press " + CITY_LIGHTS);
			until(PlayerState.IDLE);
			assertTrue(dialogShows(host.app().getString(R.string.bundle_package_expired_alertmsg)));
			// A player is still made and released for the refused attempt; waiting here keeps its
			// release from mixing with the count below.
			untilReleased();

			// while the last check failed, a tap only checks again: nothing is sent to the player
			dismissDialogs();
			// An unchanged player count after the second tap shows no new MediaPlayer was created.
			int created = players.size();
			host.step("press " + CITY_LIGHTS);
			// Nothing changes state here, so there is no condition to poll for and a fixed wait is
			// used instead.
			Thread.sleep(300);
			host.settle();
			assertEquals(created, players.size());
			assertEquals(PlayerState.IDLE, PlayerManager.getInstance().getState());
			assertTrue(dialogShows(host.app().getString(R.string.bundle_package_expired_alertmsg)));
		} finally {
			// the refusal blocks the shared player manager until a check succeeds, which a
			// pay-as-you-go line (the other tests) never asks for
			java.lang.reflect.Field failed = PlayerManager.class.getDeclaredField("isFailedToStream");
			failed.setAccessible(true);
			failed.setBoolean(PlayerManager.getInstance(), false);
		}
	}

	@Test
	public void aFailingTrackIsReportedAndSkippedAndTheLastTrackEndingStopsThePlayer() throws Exception {
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		host.step("press ضوء القمر");
		until(PlayerState.PLAYING);
		assertEquals("30007", PlayerManager.getInstance().getCurrentContenId());

		// The shadow of the player now streaming 30007; final so the posted Runnable can use it.
		final ShadowMediaPlayer failing = shadowOf(lastPlayer());
		// Posted to the shadow's handler so the error listener runs on the player's own looper, as
		// a real error callback would, not on the test thread.
		failing.getHandler().post(new Runnable() {
			@Override
			public void run() {
				failing.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		});
		// Waits for the app to move on to 30009 and for it to be playing.
		untilSong("30009");
		assertEquals("Unknown error. Please make sure of your internet connection.",
				AppHost.toastText(org.robolectric.shadows.ShadowToast.getLatestToast()));

		// Skipping made a new player, so the shadow is fetched again rather than reusing the
		// failed one.
		final ShadowMediaPlayer last = shadowOf(lastPlayer());
		last.getHandler().post(new Runnable() {
			@Override
			public void run() {
				last.invokeCompletionListener();
			}
		});
		// After the completion the manager must reach IDLE, and its player must be released.
		until(PlayerState.IDLE);
		untilReleased();
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// With playback over, the foreground notification must be gone too.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// ----------------------------------------------------------------- the ringback tone

	@Test
	public void theRingbackIconInThePlayerSendsTheRingbackSmsAfterConfirmation() throws Exception {
		playCityLights();
		// Opens the full player from the mini player button; the ringback icon lives there.
		host.step("tap playerButtonImageLayout");
		host.step("tap imageViewPlayerFormRbt");
		// The SMS goes only after this confirmation dialog is answered yes.
		assertTrue(dialogShows(host.app().getString(R.string.rbt_message)));
		host.press(host.app().getString(R.string.yes));
		host.settle();

		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertNotNull(sms);
		// Sent to the short number in the code, with the keyword followed by the current song's
		// content code.
		assertEquals("1700", sms.getDestinationAddress());
		assertEquals("RBT 30001", sms.getText());

		// the next song has no ringback tone: the icon goes
		host.step("tap imageViewPlayerFormButtonNext");
		until(PlayerState.PLAYING);
		// The icon's visibility follows the current song, so it turns GONE on a song without a
		// ringback tone.
		assertEquals(View.GONE, host.find("imageViewPlayerFormRbt").getVisibility());
	}

	// ----------------------------------------------------------------- the full player

	@Test
	public void theFullPlayerPausesResumesSkipsRepeatsShufflesAndSeeks() throws Exception {
		playCityLights();
		host.step("tap playerButtonImageLayout");
		assertTrue(host.current() instanceof PlayerActivity);
		// Kept to check that pausing and resuming keep using this same MediaPlayer.
		MediaPlayer player = lastPlayer();

		host.step("tap imageViewPlayerFormStopButton");
		// Both the manager's state and the real player are checked, because the service applies
		// the pause on its own thread.
		untilPlayer(false);
		assertEquals(PlayerState.PAUSED, PlayerManager.getInstance().getState());
		host.step("tap imageViewPlayerFormPlayButton");
		untilPlayer(true);
		assertEquals(PlayerState.PLAYING, PlayerManager.getInstance().getState());
		// Identity, not equality: resume must not prepare a new player.
		assertTrue(player == lastPlayer());

		host.step("tap imageViewPlayerFormButtonNext");
		until(PlayerState.PLAYING);
		// The song after City Lights is 30013, Two Voices, as the class comment states.
		assertEquals("30013", PlayerManager.getInstance().getCurrentContenId());
		assertEquals("صوتان", ((TextView) host.find("textViewPlayerFormSongName")).getText().toString());
		host.step("tap imageViewPlayerFormButtonPrevious");
		until(PlayerState.PLAYING);
		assertEquals("30001", PlayerManager.getInstance().getCurrentContenId());

		// seeking: the seek bar's position goes to the player when the finger lifts
		assertEquals(3600000, ((SeekBar) host.find("seekBarPlayerForm")).getMax());
		host.step("slide seekBarPlayerForm 1800000");
		// The seek reaches the player on the service thread, so its position is polled rather than
		// read once.
		for (int i = 0; i < 500 && lastPlayer().getCurrentPosition() < 1800000; i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertTrue(lastPlayer().getCurrentPosition() >= 1800000);

		// repeat on: previous from the first song wraps to the last one
		host.step("tap imageViewPlayerFormRepeatUnselectedButton");
		assertTrue(PlayerManager.getInstance().isRepeatOn());
		host.step("tap imageViewPlayerFormButtonPrevious");
		host.step("tap imageViewPlayerFormButtonPrevious");
		// Only the second tap is awaited; the assert checks where two steps back land with repeat
		// on.
		until(PlayerState.PLAYING);
		assertEquals("30011", PlayerManager.getInstance().getCurrentContenId());
		host.step("tap imageViewPlayerFormButtonPrevious");
		until(PlayerState.PLAYING);
		assertEquals("30009", PlayerManager.getInstance().getCurrentContenId());
		host.step("tap imageViewPlayerFormRepeatSelectedButton");
		assertFalse(PlayerManager.getInstance().isRepeatOn());

		host.step("tap imageViewPlayerFormShuffleUnselectedButton");
		assertTrue(PlayerManager.getInstance().isShuffleOn());
		// The selected shuffle icon replaces the unselected one, so its visibility shows the
		// toggle took effect.
		assertEquals(View.VISIBLE, host.find("imageViewPlayerFormShuffleSelectedButton").getVisibility());
		host.step("tap imageViewPlayerFormShuffleSelectedButton");
		assertFalse(PlayerManager.getInstance().isShuffleOn());
	}

	// ----------------------------------------------------------------- the notification buttons

	@Test
	public void theNotificationButtonsSkipPauseAndClose() throws Exception {
		playCityLights();

		host.step("notification next_button");
		until(PlayerState.PLAYING);
		assertEquals("30013", PlayerManager.getInstance().getCurrentContenId());
		// The ticker text follows the song change, showing the notification was rebuilt for the
		// next song.
		assertEquals("صوتان", foregroundNotification().tickerText.toString());

		host.step("notification pause_button");
		until(PlayerState.PAUSED);
		// Awaits the manager's state first, then the service's player, since the two are updated
		// on different threads.
		untilPlayer(false);
		host.step("notification play_button");
		until(PlayerState.PLAYING);
		untilPlayer(true);

		host.step("notification pre_button");
		until(PlayerState.PLAYING);
		assertEquals("30001", PlayerManager.getInstance().getCurrentContenId());

		host.step("notification close_btn");
		until(PlayerState.IDLE);
		// Close stops playback and must also release the player.
		untilReleased();
	}

	// ----------------------------------------------------------------- the media buttons

	@Test
	public void mediaButtonsToggleSkipAndGoBack() throws Exception {
		playCityLights();

		// PLAY_PAUSE toggles; here it pauses the playing song.
		host.step("broadcast android.intent.action.MEDIA_BUTTON keycode=" + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		until(PlayerState.PAUSED);
		untilPlayer(false);
		// HEADSETHOOK toggles as well, so one press resumes.
		host.step("broadcast android.intent.action.MEDIA_BUTTON keycode=" + KeyEvent.KEYCODE_HEADSETHOOK);
		until(PlayerState.PLAYING);
		untilPlayer(true);

		host.step("broadcast android.intent.action.MEDIA_BUTTON keycode=" + KeyEvent.KEYCODE_MEDIA_NEXT);
		until(PlayerState.PLAYING);
		assertEquals("30013", PlayerManager.getInstance().getCurrentContenId());
		host.step("broadcast android.intent.action.MEDIA_BUTTON keycode=" + KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		until(PlayerState.PLAYING);
		assertEquals("30001", PlayerManager.getInstance().getCurrentContenId());
	}

	// ----------------------------------------------------------------- audio focus

	@Test
	public void losingAudioFocusPausesAndRegainingItResumesOnlyWhatItPaused() throws Exception {
		playCityLights();
		// A transient loss must pause, and the matching GAIN resume, because the pause came from
		// focus.
		host.step("focus " + AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		until(PlayerState.PAUSED);
		untilPlayer(false);
		host.step("focus " + AudioManager.AUDIOFOCUS_GAIN);
		until(PlayerState.PLAYING);
		untilPlayer(true);

		// paused by the person: focus coming back does not start it
		PlayerManager.getInstance().pause();
		untilPlayer(false);
		host.step("focus " + AudioManager.AUDIOFOCUS_GAIN);
		// No change is expected, so a short fixed wait stands in for polling before checking that
		// the player stayed paused.
		Thread.sleep(100);
		host.settle();
		assertEquals(PlayerState.PAUSED, PlayerManager.getInstance().getState());
		assertFalse(lastPlayer().isPlaying());
	}

	// ----------------------------------------------------------------- the mini player button

	@Test
	public void theMiniPlayerButtonOpensThePlaylistsWhenIdleAndThePlayerWhilePlaying() throws Exception {
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		// With nothing playing, the mini player button stays hidden.
		assertEquals(View.GONE, host.find("playerButtonImageLayout").getVisibility());
		// The home player icon leads to the playlists screen while idle.
		host.step("tap imageViewHomeFormPlayerIcon");
		assertTrue(host.current() instanceof PlaylistsActivity);
		host.step("back");
		assertTrue(host.current() instanceof HomeActivity);

		host.step("press " + CITY_LIGHTS);
		until(PlayerState.PLAYING);
		assertEquals(View.VISIBLE, host.find("playerButtonImageLayout").getVisibility());
		host.step("tap playerButtonImageLayout");
		assertTrue(host.current() instanceof PlayerActivity);
		assertEquals(CITY_LIGHTS, ((TextView) host.find("textViewPlayerFormSongName")).getText().toString());
	}

	// ----------------------------------------------------------------- helpers

	private static int streams() {
		// The stream count the backend reports through the signed-in account's premium package;
		// tests compare it before and after a listen.
		return UserManager.getInstance().getUserAccount().getPremiumPackage().getnumStream();
	}

	private void playCityLights() throws Exception {
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		host.step("press " + CITY_LIGHTS);
		until(PlayerState.PLAYING);
		// Every test built on this helper starts from City Lights playing as content 30001.
		assertEquals("30001", PlayerManager.getInstance().getCurrentContenId());
	}

	/** Settles until the player manager reaches this state (the service works on its own thread). */
	private void until(PlayerState state) throws InterruptedException {
		// Up to 500 rounds of 20 ms plus settling, about ten seconds; the final assert then names
		// the expected and actual state on timeout.
		for (int i = 0; i < 500 && PlayerManager.getInstance().getState() != state; i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(state, PlayerManager.getInstance().getState());
	}

	/** Settles until this song is the current one and plays. */
	private void untilSong(String code) throws InterruptedException {
		// Two phases: first the current code must match, then until waits for that song to be
		// playing.
		for (int i = 0; i < 500 && !code.equals(PlayerManager.getInstance().getCurrentContenId()); i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(code, PlayerManager.getInstance().getCurrentContenId());
		until(PlayerState.PLAYING);
	}

	/** Settles until the service's media player plays (or not). */
	private void untilPlayer(boolean playing) throws InterruptedException {
		for (int i = 0; i < 500 && lastPlayer().isPlaying() != playing; i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(playing, lastPlayer().isPlaying());
	}

	/** Settles until the service has made a media player and released it again. */
	private void untilReleased() throws InterruptedException {
		// isEmpty is tested first, so lastPlayer is never called on an empty list; END is the
		// shadow state reached after release().
		for (int i = 0; i < 500 && (players.isEmpty() || shadowOf(lastPlayer()).getState() != ShadowMediaPlayer.State.END); i++) {
			Thread.sleep(20);
			host.settle();
		}
		// Fails here, with an IndexOutOfBoundsException, if no player was ever created.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer()).getState());
	}

	private MediaPlayer lastPlayer() {
		synchronized (players) {
			// Locked against the create listener, which adds players from the service's thread.
			return players.get(players.size() - 1);
		}
	}

	private static String url(DataSource source) {
		try {
			// DataSource keeps its source in a private field, read here by reflection; the lookup
			// fails if Robolectric renames that field.
			java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			return (String) f.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Notification foregroundNotification() {
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected, the foreground one, so a stale or extra
		// notification fails here.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private boolean dialogShows(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Uses PlaylistJobsTest.withText to find a shown TextView whose text equals the
			// message exactly within the dialog's window.
			if (d.isShowing() && PlaylistJobsTest.withText(d.getWindow().getDecorView(), text) != null) {
				return true;
			}
		}
		return false;
	}

	private void dismissDialogs() {
		// Dismisses every dialog ShadowDialog has recorded, then settles so the dismissals take
		// effect before the next tap.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		host.settle();
	}
}
