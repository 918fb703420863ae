/*
 * Checks the payment screen and each way of buying a bundle by launching a line with a chosen
 * tariff, driving the screens through AppHost, and then asking the backend which bundle the line
 * holds. Paid or unpaid billing is shared state in two places, the backend flag and IabHelper's
 * static paid field, and both are reset to unpaid after every test. buy finds a bundle's row on
 * PremiumBundlesActivity and confirms it, while closeMessage and bundleOf read back the outcome.
 */
package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.util.IabHelper;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.view.DirectBillingGoldenActivity;
import com.dalrodor.mazika.android.view.DirectBillingSilverActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.PaymentActivity;
import com.dalrodor.mazika.android.view.PremiumBundlesActivity;
import com.talravia.mazika.android.R;

/**
 * The Vodafone IN payment screen, and buying a bundle in app, by SMS, by SMS PIN and
 * through the operator's page. Billing answers unpaid; a test sets it paid to see the paid path.
 * PremiumBundles and the direct-billing screens are never started in this flavour, so they are
 * started with the intents the code builds.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	static {
		AppHost.startBackend();
	}

	/**
	 * Host output is discarded in these tests.
	 */
	private final AppHost host = new AppHost(new PrintStream(new ByteArrayOutputStream()));

	@After
	public void unpaid() throws Exception {
		// Both flags are reset after every test, so a paid purchase in one test cannot leak into
		// the next.
		AppHost.backend.setBillingPaid(false);
		setInAppPaid(false);
	}

	private static void setInAppPaid(boolean paid) throws Exception {
		// paid is a static boolean on IabHelper, so it is set with a null target.
		Field f = IabHelper.class.getDeclaredField("paid");
		f.setAccessible(true);
		f.setBoolean(null, paid);
	}

	private void launchAs(String msisdn, String tariff) {
		host.freshProcess();
		// The shared hand-off is edited: the tariff text is swapped and the empty package state
		// becomes Active, and the launch must land on the home screen.
		assertTrue(host.launchPaidLine(AccountJobsTest.handOff(msisdn).replace("PayAsYouGo", tariff)
				.replace("\"Package_State\":\"\"", "\"Package_State\":\"Active\"")) instanceof HomeActivity);
	}

	/** The bundle of the line's package, as the backend has it. */
	private static long bundleOf(String msisdn) throws Exception {
		// Logs in to the backend with an account name built from the number and the number itself,
		// then reads packageDTO.bundle.id from the response.
		return AccountJobsTest.backendLogin(msisdn + "@vodafonein.com.eg", msisdn).getJSONObject("packageDTO")
				.getJSONObject("bundle").getLong("id");
	}

	private String closeMessage() {
		return AccountJobsTest.closeMessage(host);
	}

	/** On PremiumBundlesActivity: taps the price of the bundle with this id and confirms. */
	private void buy(long id) {
		ListView list = (ListView) host.find("listViewPremiumBundles");
		// The first pass scrolls so the bundle's row is on screen, skipping footer rows and taking
		// list position i to match index i of getPremiumBundles.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (PremiumBundlesManager.getInstance().getPremiumBundles().get(i).getId() == id) {
				list.setSelection(i);
				host.settle();
			}
		}
		// The second pass maps each visible child to its adapter position through the first
		// visible position, then taps that row's price and confirms with the dialog's positive
		// button.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int position = list.getFirstVisiblePosition() + i;
			if (position < list.getAdapter().getCount() - list.getFooterViewsCount()
					&& PremiumBundlesManager.getInstance().getPremiumBundles().get(position).getId() == id) {
				row.findViewById(R.id.textViewBundlePrice).performClick();
				host.settle();
				AccountJobsTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				host.settle();
				return;
			}
		}
		// Reached only when no visible row holds the bundle.
		throw new AssertionError("no row for bundle " + id);
	}

	private PremiumBundle bundle(long id) {
		for (PremiumBundle b : PremiumBundlesManager.getInstance().getPremiumBundles()) {
			if (b.getId() == id) {
				return b;
			}
		}
		throw new AssertionError("no bundle " + id);
	}

	private String text(int id) {
		return host.app().getString(id);
	}

	// ------------------------------------------------------------------ subscribe / pay as you go

	@Test
	public void payAsYouGoFromTheMenu() throws Exception {
		launchAs("201002220043", "PayAsYouGo");
		host.step("tap imageViewHomeFormMenu");
		host.step("tap linearLayoutMenuSubscription");
		assertTrue(host.current() instanceof PaymentActivity);
		assertEquals(View.VISIBLE, host.find("layouPAYG").getVisibility());

		host.step("tap buttonSubscribe");
		// The first argument is the assertion's message, and the close message must be the "not
		// installed" text.
		assertEquals("the Vodafone IN app subscribes", text(R.string.vodafone_not_installed), closeMessage());

		host.step("tap buttonPay");
		host.step("press " + text(R.string.bundle_dialog_confirm));
		// "Pay" buys through the billed assignment: the line holds the pay-as-you-go bundle it got at sign-in.
		assertEquals("You already have this bundle", closeMessage());
		// The line still holds bundle 3, the pay-as-you-go bundle it received at sign-in.
		assertEquals(3, bundleOf("201002220043"));
	}

	@Test
	public void subscriptionLineHasNoPayAsYouGo() throws Exception {
		launchAs("201002220143", "Monthly");
		// A Monthly line starts on bundle 1.
		assertEquals(1, bundleOf("201002220143"));
		host.step("tap imageViewHomeFormMenu");
		host.step("tap linearLayoutMenuSubscription");
		assertEquals(View.GONE, host.find("layouPAYG").getVisibility());
		assertEquals(text(R.string.bundle_notpayg_btn), ((Button) host.find("buttonSubscribe")).getText().toString());
	}

	// ------------------------------------------------------------------ premium bundle

	@Test
	public void buyPremiumBundleInApp() throws Exception {
		launchAs("201002220044", "PayAsYouGo");
		host.launch(PremiumBundlesActivity.class, new Intent());
		buy(4);
		// With billing unpaid, the line keeps bundle 3.
		assertEquals("an unpaid purchase changes nothing", 3, bundleOf("201002220044"));

		setInAppPaid(true);
		// Both the in-app helper and the backend must report paid for the purchase to go through.
		AppHost.backend.setBillingPaid(true);
		buy(4);
		assertEquals("Premium monthly " + text(R.string.bundle_assign_success), closeMessage());
		assertEquals(4, bundleOf("201002220044"));
	}

	@Test
	public void smsAndFreeBundles() throws Exception {
		launchAs("201002220144", "Monthly");
		host.launch(PremiumBundlesActivity.class, new Intent());
		buy(2);
		// Bundle 2 is bought by SMS, so the message text and destination are read from the shadow
		// SmsManager.
		assertEquals("MZD", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("1700", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		buy(3);
		// Bundle 3 is free, and its success message starts with the bundle's name.
		assertEquals("ادفع أولا بأول " + text(R.string.bundle_assign_free_bundle_success), closeMessage());
		assertEquals(3, bundleOf("201002220144"));
	}

	// ------------------------------------------------------------------ SMS PIN (silver)

	@Test
	public void buyBundleWithSmsPin() throws Exception {
		launchAs("201002220045", "PayAsYouGo");
		host.launch(PremiumBundlesActivity.class, new Intent());
		buy(5);
		assertTrue(host.current() instanceof DirectBillingSilverActivity);
		Spinner country = (Spinner) host.find("spinnerCountryCode");
		for (int i = 0; i < country.getCount(); i++) {
			// The loop keeps selecting, so if several entries start with "EG(" the last one stays
			// selected.
			if (String.valueOf(country.getItemAtPosition(i)).startsWith("EG(")) {
				country.setSelection(i);
			}
		}
		host.step("type editTextMobileNumber 01002220045");
		host.step("tap buttonEnterNumber");
		assertEquals("The payment was not received", closeMessage());
		// While billing is unpaid, the backend sends no PIN.
		assertNull(AppHost.backend.pinSentTo("201002220045"));

		AppHost.backend.setBillingPaid(true);
		host.step("tap buttonEnterNumber");
		assertEquals(text(R.string.pin_code_sent), AppHost.toastText(ShadowToast.getLatestToast()));
		assertEquals(View.VISIBLE, host.find("layoutConfirmMobile").getVisibility());
		// The PIN is taken from the backend, which records what it sent to the line.
		host.step("type editTextPinDialog " + AppHost.backend.pinSentTo("201002220045"));
		host.step("tap buttonConfirmNumberPin");
		assertTrue(host.current() instanceof HomeActivity);
		assertEquals(5, bundleOf("201002220045"));
	}

	// ------------------------------------------------------------------ operator page (golden)

	@Test
	public void operatorPageRefusalFallsBackToSmsPin() throws Exception {
		launchAs("201002220046", "PayAsYouGo");
		host.launch(PremiumBundlesActivity.class, new Intent());
		// The golden screen is started directly with bundle 5 as the extra that the code passes.
		Intent golden = new Intent().putExtra(PremiumBundlesActivity.BUNDLE_KEY_BUNDLE, bundle(5));
		host.launch(DirectBillingGoldenActivity.class, golden);
		WebView web = (WebView) host.find("webViewWebView");
		// The WebView was loaded with HTML data, and the iframe's src attribute is taken from that
		// HTML.
		Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(src.find());
		String page = src.group(1);
		// The frame must point at the backend's registration page with templateId=1 and a token of
		// letters, digits and percent signs.
		assertTrue(page, page.matches(Pattern.quote(AppHost.backend.base()) + "/iframe/Registration\\?templateId=1&tokenValue=[A-Za-z0-9%]+"));

		// The WebView: the iframe page (from the backend at mazika.server) sends the top window on.
		host.step("web webViewWebView");
		// A refused operator page ends with the processing-failed message and moves on to the SMS
		// PIN screen.
		assertEquals(text(R.string.payment_proc_failed), closeMessage());
		assertTrue(host.current() instanceof DirectBillingSilverActivity);
	}
}
