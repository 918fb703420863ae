package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.robbocon.CategoryCollection;
import com.dalrodor.mazika.android.model.robbocon.CollectionCachingInfo;
import com.dalrodor.mazika.android.model.robbocon.HomeCollectionInfo;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.PaymentActivity;
import com.dalrodor.mazika.android.view.SplashActivity;
import com.talravia.mazika.android.R;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start-up, the Vodafone IN hand-off and its gate, configuration and
 * catalogue, the line's automatic account, silent re-login, the subscription lock, the hand-off log,
 * shared links, going back to the Vodafone IN app, the guide overlay and the language switch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	static {
		AppHost.startBackend();
	}

	private static final String VODAFONE_IN = "vodafone.vis.youth";
	private static final String DEFAULT_HAND_OFF = "stubs/vodafone-in/mazikaDataInfo.json";
	private static final long DAY = 24L * 3600 * 1000;

	private AppHost host;

	@Before
	public void freshProcess() {
		host = new AppHost(Boolean.getBoolean("verbose") ? System.out : new PrintStream(OutputStream.nullOutputStream()));
		forgetTheLine();
	}

	@After
	public void forgetTheLine() {
		host.freshProcess();
	}

	private static String handOff(String mobile, String pkg, String tariff, String state, long renewDate) {
		return "{\"Mazika_Vodafone_Object\":{\"Mazika_Vodafone_MobileNumber\":\"" + mobile
				+ "\",\"Mazika_Vodafone_Package\":{\"Package\":\"" + pkg + "\",\"Tariff_type\":\"" + tariff
				+ "\",\"Package_State\":\"" + state + "\",\"Next_Renew_Date\":" + renewDate + "}}}";
	}

	// A start with the same app version on the same network keeps the cached catalogue; a start
	// on another network drops it. (Home with the backend's categories: BrowseJobsTest.)
	@Test
	public void startOnAnotherNetworkDropsTheCaches() throws Exception {
		host.launchFromVodafoneIn(AppHost.readHandOff(DEFAULT_HAND_OFF));
		CollectionCachingInfo homeCategories = new CollectionCachingInfo(CategoryCollection.class, new HomeCollectionInfo());

		host.app().onCreate();
		assertNotNull(CachingManager.getInstance().loadCollection(homeCategories));

		shadowOf((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("60202");
		host.app().onCreate();
		assertNull(CachingManager.getInstance().loadCollection(homeCategories));
	}

	// The gate sends back to the Vodafone IN app a line that is not Youth, a Youth line with no
	// active bundle that is not pay-as-you-go, and a hand-off that cannot be read.
	@Test
	public void gateSendsIneligibleLinesBackToVodafoneIn() throws Exception {
		String[][] cases = {
				{handOff("201098700001", "Red", "Monthly", "Active", 0), "You're not on Youth, please check IN and try again later."},
				{handOff("201098700001", "Youth", "Daily", "", 0), "You don't have an active bundle now, please check IN and try again later."},
				{"", "Can't read your bundle, please check IN and try again later."}};
		host.installVodafoneIn("");
		for (String[] c : cases) {
			Activity splash = host.launchFromVodafoneIn(c[0]);
			assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
			assertEquals(c[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

			host.press(host.app().getString(R.string.ok));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(VODAFONE_IN, shadowOf(host.app()).getNextStartedActivity().getComponent().getPackageName());
			host.settle();
			assertNull(host.current());
			assertNull(UserManager.getInstance().getUserAccount());
		}
	}

	// A bundle in its grace period is told so, and the app goes on.
	@Test
	public void gracePeriodShowsItsToastAndGoesOn() {
		Activity home = host.launchPaidLine(handOff("201098700002", "Youth", "Monthly", "Grace",
				System.currentTimeMillis() + 3 * DAY));

		assertEquals(host.app().getString(R.string.vodafone_grace_alert_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(String.valueOf(home), home instanceof HomeActivity);
	}

	// A hand-off from another line drops the stored user; that line's own account is used,
	// signed up when new, logged in to when it exists.
	@Test
	public void changedLineSignsInItsOwnAccount() {
		String a = handOff("201098700021", "Youth", "PayAsYouGo", "", 0);
		host.launchFromVodafoneIn(a);
		String idOfA = UserManager.getInstance().getUserAccount().getId();

		host.launchFromVodafoneIn(handOff("201098700022", "Youth", "PayAsYouGo", "", 0));
		assertEquals("201098700022@vodafonein.com.eg", UserManager.getInstance().getUserAccount().getEmail());

		Activity home = host.launchFromVodafoneIn(a);
		assertTrue(String.valueOf(home), home instanceof HomeActivity);
		assertEquals(idOfA, UserManager.getInstance().getUserAccount().getId());
	}

	// The configuration of the service and the home catalogue are fetched and cached; then Home.
	@Test
	public void startUpLoadsAndCachesConfigurationAndCatalogue() throws Exception {
		Activity shown = host.launchFromVodafoneIn(AppHost.readHandOff(DEFAULT_HAND_OFF));

		assertTrue(String.valueOf(shown), shown instanceof HomeActivity);
		Configuration config = CachingManager.getInstance().loadConfiguration();
		assertEquals(Configuration.AdsType.INTERNAL_ADS, config.getAdsType());
		assertTrue(config.isPremiumServiceEnabled());
		CategoryCollection home = (CategoryCollection) CachingManager.getInstance().loadCollection(
				new CollectionCachingInfo(CategoryCollection.class, new HomeCollectionInfo()));
		assertEquals(5, home.getCategoryList().size());
		assertEquals("1", CachingManager.getInstance().loadBrowsingId());
	}

	// A new line is signed up as <msisdn>@vodafonein.com.eg, given the bundle of its tariff
	// up to the renew date, and registered for push.
	@Test
	public void newLineIsSignedUpWithItsBundleAndPush() {
		long renew = (System.currentTimeMillis() / 1000 + 5 * 24 * 3600) * 1000;
		Activity home = host.launchPaidLine(handOff("201098700004", "Youth", "Daily", "Active", renew));

		assertTrue(String.valueOf(home), home instanceof HomeActivity);
		User user = UserManager.getInstance().getUserAccount();
		assertEquals("201098700004@vodafonein.com.eg", user.getEmail());
		assertEquals(2, user.getPremiumPackage().getBundle().getId());
		assertEquals(renew, user.getPremiumPackage().getEndDate().getTime());
		assertFalse(user.isSubscriptionRequired());
		String pushToken = host.app().getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE)
				.getString("registrationId", null);
		assertEquals(Collections.singletonList(pushToken), AppHost.backend.pushTokensOf(user.getEmail()));
	}

	// A later start logs in again silently and refreshes the stored account from the server.
	@Test
	public void laterStartRefreshesTheAccountBySilentLogin() throws Exception {
		String line = handOff("201098700005", "Youth", "Monthly", "Active", System.currentTimeMillis() + 20 * DAY);
		host.launchPaidLine(line);
		User stale = UserManager.getInstance().getUserAccount();
		stale.setSubscriptionRequired(true);
		UserManager.getInstance().saveUserAccount(stale);

		Activity home = host.launchPaidLine(line);

		assertTrue(String.valueOf(home), home instanceof HomeActivity);
		assertTrue(UserManager.isSilentLoginSucceeded);
		assertFalse(UserManager.getInstance().getUserAccount().isSubscriptionRequired());
	}

	// A line whose bundle has run out is locked on the payment screen, on every start.
	@Test
	public void expiredBundleLocksTheAppToPayment() {
		String line = handOff("201098700006", "Youth", "Daily", "Active", System.currentTimeMillis() - 2 * DAY);
		for (int start = 0; start < 2; start++) {
			Activity payment = host.launchPaidLine(line);

			assertTrue(String.valueOf(payment), payment instanceof PaymentActivity);
			assertTrue(payment.getIntent().getBooleanExtra("bundleKeyShouldSubscripe", false));
			assertEquals(View.GONE, payment.findViewById(R.id.textViewEnjoyStream).getVisibility());
		}
	}

	// A priced bundle that is not paid is not granted, and the line is locked on the payment screen.
	@Test
	public void unpaidBundleIsRefusedAndLocksTheAppToPayment() {
		Activity payment = host.launchFromVodafoneIn(handOff("201098700016", "Youth", "Monthly", "Active",
				System.currentTimeMillis() + 20 * DAY));

		assertTrue(String.valueOf(payment), payment instanceof PaymentActivity);
		assertTrue(payment.getIntent().getBooleanExtra("bundleKeyShouldSubscripe", false));
		assertNull(UserManager.getInstance().getUserAccount().getPremiumPackage());
	}

	// The raw hand-off is sent to vf/logging.
	@Test
	public void handOffIsLogged() {
		String line = handOff("201098700007", "Youth", "PayAsYouGo", "", 0);
		host.launchFromVodafoneIn(line);

		List<String> logs = AppHost.backend.vodafoneLogs();
		assertEquals(line, logs.get(logs.size() - 1));
	}

	// A shared web link opens Home, then what it points at.
	@Test
	public void sharedLinkOpensItsAlbum() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media-site.example/en/album/205"));
		view.putExtra("mazikaDataInfo", handOff("201098700008", "Youth", "PayAsYouGo", "", 0));
		Activity album = host.launch(SplashActivity.class, view);

		assertTrue(String.valueOf(album), album instanceof AlbumActivity);
		assertEquals("205", album.getIntent().getStringExtra(AlbumActivity.EXTRA_ALBUM_ID));
	}

	// The home icon opens the Vodafone IN app.
	@Test
	public void homeIconOpensVodafoneIn() throws Exception {
		host.installVodafoneIn("");
		host.launchFromVodafoneIn(AppHost.readHandOff(DEFAULT_HAND_OFF));

		host.find("imageViewHomeHome").performClick();

		assertEquals(VODAFONE_IN, shadowOf(host.app()).getNextStartedActivity().getComponent().getPackageName());
	}

	// The guide shows on the first visit only, and again from the menu's Help.
	@Test
	public void guideShowsOnceAndFromHelp() throws Exception {
		String line = AppHost.readHandOff(DEFAULT_HAND_OFF);
		host.launchFromVodafoneIn(line);
		assertEquals(View.VISIBLE, host.find("relativeLayoutHomeFormHelper").getVisibility());
		host.step("tap relativeLayoutHomeFormHelper");
		assertEquals(View.GONE, host.find("relativeLayoutHomeFormHelper").getVisibility());

		host.launchFromVodafoneIn(line);
		assertEquals(View.GONE, host.find("relativeLayoutHomeFormHelper").getVisibility());
		host.step("tap imageViewHomeFormMenu");
		host.step("tap linearLayoutMenuHelp");
		assertEquals(View.VISIBLE, host.find("relativeLayoutHomeFormHelper").getVisibility());
	}

	// Choosing English in the menu asks first; "no" puts the choice back, "yes" restarts the
	// app in English.
	@Test
	public void languageSwitchRestartsInEnglish() throws Exception {
		String line = AppHost.readHandOff(DEFAULT_HAND_OFF);
		host.installVodafoneIn(line);
		host.launchFromVodafoneIn(line);
		host.step("tap imageViewHomeFormMenu");
		Spinner language = (Spinner) host.find("spinner_language");

		language.setSelection(1);
		host.settle();
		host.press(host.app().getString(R.string.no));
		host.settle();
		assertEquals(0, language.getSelectedItemPosition());
		assertEquals("ar", Engine.getAppConfiguration().getLanguage());

		language.setSelection(1);
		host.settle();
		host.press(host.app().getString(R.string.yes));
		host.settle();

		assertTrue(String.valueOf(host.current()), host.current() instanceof HomeActivity);
		assertEquals("en", Engine.getAppConfiguration().getLanguage());
		assertTrue(BrowseJobsTest.texts(host.current().getWindow().getDecorView(), R.id.textViewCategoryFragmentCategoryTitle)
				.contains("New releases"));
	}
}
