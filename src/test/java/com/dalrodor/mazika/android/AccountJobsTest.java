/*
 * Robolectric tests that drive the account screens through AppHost steps, which name views by
 * their id strings. Each test checks the outcome on screen and also on the backend, which
 * backendLogin queries directly over HTTP. Every test begins with its own phone number through
 * launchAs, and loggedOut adds a logout to reach the login options screen. Dialogs are read from
 * ShadowDialog's shown list. Pictures are written as JPEG files for the camera or gallery step,
 * and the upload is checked by comparing the MD5 hex of those bytes with the photo value the
 * backend returns.
 */
package com.dalrodor.mazika.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalrodor.mazika.android.controller.backend.LogoutOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.view.ForgotPasswordActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.LoginActivity;
import com.dalrodor.mazika.android.view.LoginOptionsActivity;
import com.dalrodor.mazika.android.view.ProfileActivity;
import com.dalrodor.mazika.android.view.RegistrationActivity;
import com.dalrodor.mazika.android.view.RegistrationProfilePictureActivity;
import com.dalrodor.mazika.android.view.SetPasswordActivity;
import com.dalrodor.mazika.android.view.TermsAndConditionsActivity;

/**
 * Log in with e-mail, sign up with a picture, reset a forgotten password,
 * the terms dialog, the profile and the password. The Vodafone IN flavour hides the way to them
 * (menu Logout, Settings), so each test takes the intents the code builds: the LoginOptions screen
 * LogoutOperation opens, and the menu's Profile screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static {
		// Runs once, when the class is loaded, before any test instance or its host is built.
		AppHost.startBackend();
	}

	/**
	 * JUnit builds a new instance for each test, so each test gets its own AppHost. Its
	 * PrintStream writes into a byte buffer that nothing reads, so what it prints is dropped.
	 */
	private final AppHost host = new AppHost(new PrintStream(new ByteArrayOutputStream()));

	/**
	 * The number is pasted in without escaping, so it must hold no quote or backslash. For
	 * example, "201001110047" gives MobileNumber "201001110047" with the package fields fixed:
	 * Youth, PayAsYouGo, empty state and renew date 0.
	 */
	static String handOff(String msisdn) {
		return "{\"Mazika_Vodafone_Object\":{\"Mazika_Vodafone_MobileNumber\":\"" + msisdn + "\","
				+ "\"Mazika_Vodafone_Package\":{\"Package\":\"Youth\",\"Tariff_type\":\"PayAsYouGo\","
				+ "\"Package_State\":\"\",\"Next_Renew_Date\":0}}}";
	}

	/**
	 * Starts the app for this line; the Vodafone sign-in makes or opens its account. The JVM keeps
	 * the last test's user and screen flags while the app data folder is new; a new process holds
	 * none, so they are reset as Splash does for a changed line.
	 */
	static void launchAs(AppHost host, String handOff) {
		host.freshProcess();
		// Any screen other than HomeActivity fails the test here, before later steps act on the
		// wrong activity.
		assertTrue(host.launchFromVodafoneIn(handOff) instanceof HomeActivity);
	}

	private void launchAs(String msisdn) {
		launchAs(host, handOff(msisdn));
	}

	/** Starts the app for this line, then logs out as the menu does. */
	private void loggedOut(String msisdn) {
		launchAs(msisdn);
		// The operation gets the request id "LogOut", the flag true and the activity now on top.
		// The checks below are made only after host.settle().
		new LogoutOperation("LogOut", true, host.current()).execute();
		host.settle();
		assertTrue(host.current() instanceof LoginOptionsActivity);
		assertNull(UserManager.getInstance().getUserAccount());
	}

	private void logIn(String email, String password) {
		// Must start on the login options screen. It submits the form but asserts nothing about
		// the result, which each caller checks.
		host.step("tap buttonLoginOptionsFormSignin");
		assertTrue(host.current() instanceof LoginActivity);
		host.step("type editTextLoginFormEmail " + email);
		host.step("type editTextLoginFormPassword " + password);
		host.step("tap buttonLoginFormSignin");
	}

	/** The message or confirm dialog on top. */
	static AlertDialog dialog() {
		// Walks the list from its end so the most recently shown AlertDialog wins. Each entry is
		// checked with isShowing so a closed dialog is never returned, and non-alert dialogs are
		// skipped.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		// A missing dialog fails the test with this message instead of returning null to the
		// caller.
		throw new AssertionError("no dialog");
	}

	/** Closes the message dialog (ErrorDialog) on top and returns its message. */
	static String closeMessage(AppHost host) {
		AlertDialog d = dialog();
		// String.valueOf turns a null message into the text "null" instead of throwing.
		String message = String.valueOf(shadowOf(d).getMessage());
		// The positive button closes the dialog, and the host is settled before the message is
		// returned to the caller.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		return message;
	}

	private static String lastToast() {
		return AppHost.toastText(ShadowToast.getLatestToast());
	}

	/** The backend's view of an account, by logging in to it directly; null when it refuses. */
	static JSONObject backendLogin(String email, String password) throws Exception {
		// Posts the e-mail and password as a JSON object to the backend's local login path,
		// bypassing the app.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.base() + "/maz-web/api/auth/login/local").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(new JSONObject().put("email", email).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// Success is judged by the Req-Status header being exactly "1", not by the HTTP status. A
		// missing header or any other value gives null, as for a wrong password.
		if (!"1".equals(c.getHeaderField("Req-Status"))) {
			return null;
		}
		// The body is decoded as UTF-8 and parsed as JSON. The tests read name, photo, mobileNo,
		// authToken and needToAcceptTermsConditions from it.
		return new JSONObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read fills at least one byte or returns -1 at the end of the stream, so stopping at any
		// value not above zero stops only at the end.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// The stream is closed here, so callers pass it in and need not close it.
		in.close();
		return out.toByteArray();
	}

	static byte[] writeJpeg(File file) throws IOException {
		// A 40 by 30 bitmap filled with one opaque color, compressed as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The bytes are read back from the file, so the MD5 is taken of exactly what the picture
		// step hands to the app.
		return Files.readAllBytes(file.toPath());
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// For a Byte argument, %02x prints the unsigned value, for example (byte) -1 gives
			// "ff". This matches the 0xff masking in Utilities.md5Hash.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	// ------------------------------------------------------------------ log in with e-mail

	@Test
	public void logInWithEmail() {
		loggedOut("201001110047");
		logIn("201001110047@vodafonein.com.eg", "wrong-password");
		assertTrue("a wrong password keeps the login screen", host.current() instanceof LoginActivity);
		assertNull(UserManager.getInstance().getUserAccount());
		// The dialog is checked after the screen and the account, then closed, so the retry below
		// types into the same login form.
		assertEquals("Wrong e-mail address or password", closeMessage(host));

		// Only the password is retyped, and the e-mail field keeps the address typed before. These
		// tests sign in to a hand-off account with its own number as the password.
		host.step("type editTextLoginFormPassword 201001110047");
		host.step("tap buttonLoginFormSignin");
		assertTrue(host.current() instanceof HomeActivity);
		assertEquals("201001110047@vodafonein.com.eg", UserManager.getInstance().getUserAccount().getEmail());
	}

	// ------------------------------------------------------------------ sign up with a picture

	@Test
	public void signUpWithProfilePicture() throws Exception {
		loggedOut("201001110048");
		host.step("tap buttonLoginOptionsFormSignin");
		host.step("type editTextLoginFormEmail new.listener@example.com");
		host.step("type editTextLoginFormPassword secret48");
		host.step("tap buttonLoginFormRegister");
		assertTrue(host.current() instanceof RegistrationActivity);
		// A field put right loses its error when the form is sent again.
		host.step("type editTextRegistrationFormEmail new.listener");
		// An address without a domain fails the form check, so the e-mail error label shows.
		host.step("tap buttonRegistrationFormNext");
		assertEquals(View.VISIBLE, host.find("textViewRegistrationFormErrorEmail").getVisibility());
		host.step("type editTextRegistrationFormEmail new.listener@example.com");
		host.step("tap buttonRegistrationFormNext");
		// The verify-password field is still empty, so now the password error shows while the
		// e-mail error is gone.
		assertEquals(View.GONE, host.find("textViewRegistrationFormErrorEmail").getVisibility());
		assertEquals(View.VISIBLE, host.find("textViewRegistrationFormErrorVerifiedPassword").getVisibility());
		host.step("type editTextRegistrationFormVerifyPassword secret48");
		host.step("type editTextRegistrationFormName Nour");
		host.step("tap buttonRegistrationFormNext");
		Activity picture = host.current();
		assertTrue(picture instanceof RegistrationProfilePictureActivity);
		// UserManager already holds the new account on the picture screen, before any picture is
		// given.
		assertEquals("new.listener@example.com", UserManager.getInstance().getUserAccount().getEmail());

		// The camera app writes the photo where the app asked.
		host.step("tap buttonRegistartionProfilePictureFormUseCamera");
		// The file is written only after the camera button is tapped, and the picture step then
		// hands its path to the app.
		File photo = new File(host.app().getCacheDir(), "photo.jpg");
		byte[] jpeg = writeJpeg(photo);
		host.step("picture " + photo);
		assertEquals(View.VISIBLE, host.find("buttonRegistrationProfilePictureFormStartUsingMazika").getVisibility());

		host.step("tap buttonRegistrationProfilePictureFormStartUsingMazika");
		assertTrue(host.current() instanceof HomeActivity);
		// The stored photo must equal the MD5 hex of the JPEG bytes, which ties the upload to the
		// exact file written.
		JSONObject account = backendLogin("new.listener@example.com", "secret48");
		assertEquals("Nour", account.getString("name"));
		assertEquals("the photo was uploaded", md5(jpeg), account.getString("photo"));
	}

	// ------------------------------------------------------------------ forgotten password

	@Test
	public void resetForgottenPassword() {
		loggedOut("201001110049");
		host.step("tap buttonLoginOptionsFormSignin");
		host.step("type editTextLoginFormEmail nobody@example.com");
		host.step("tap textViewLoginFormForgotPassword");
		assertTrue(host.current() instanceof ForgotPasswordActivity);
		// The address typed on the login screen is carried over into the forgot-password form.
		assertEquals("nobody@example.com", ((TextView) host.find("editTextForgotPasswordFormEmail")).getText().toString());
		host.step("tap button_retrieve_password");
		assertTrue("an unknown address keeps the screen", host.current() instanceof ForgotPasswordActivity);
		assertEquals("No account uses this e-mail address", closeMessage(host));

		host.step("type editTextForgotPasswordFormEmail 201001110049@vodafonein.com.eg");
		host.step("tap button_retrieve_password");
		// A known address returns to the login screen, and the latest toast holds the
		// forgot_password_request_done string.
		assertTrue(host.current() instanceof LoginActivity);
		assertEquals(host.app().getString(com.talravia.mazika.android.R.string.forgot_password_request_done), lastToast());
	}

	// ------------------------------------------------------------------ terms and conditions

	@Test
	public void acceptNewTermsAfterReadingThem() throws Exception {
		loggedOut("201001110050");
		// The account is marked on the backend as not having accepted the terms, so the next login
		// asks for them instead of opening Home.
		AppHost.backend.withdrawTermsAcceptance("201001110050@vodafonein.com.eg");
		logIn("201001110050@vodafonein.com.eg", "201001110050");
		// The login leaves the options screen on top, with the terms dialog shown over it.
		assertTrue(host.current() instanceof LoginOptionsActivity);
		AlertDialog terms = dialog();
		assertTrue("the login asks to accept the new terms", terms.isShowing());

		// The link in the message opens the terms the login fetched.
		host.step("press " + host.app().getString(com.talravia.mazika.android.R.string.terms_and_conditions_msg).substring(57));
		assertTrue(host.current() instanceof TermsAndConditionsActivity);
		WebView page = (WebView) host.find("webViewTermsAndConditionsFormTermsAndConditions");
		// The page text is looked for in the data of the last loadDataWithBaseURL call, so the
		// check holds only when the page is loaded that way.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("الأغاني للاستماع الشخصي فقط."));
		host.step("tap imageViewTermsAndConditionsFormBackArrow");
		// Counting the dialogs that are showing, rather than finding one, catches a second terms
		// dialog opened on return.
		assertEquals("back from the terms, the one dialog still asks", 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

		// The dialog kept from before the terms screen is the one accepted. Afterwards the backend
		// no longer flags the account.
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.current() instanceof HomeActivity);
		assertFalse(backendLogin("201001110050@vodafonein.com.eg", "201001110050").getBoolean("needToAcceptTermsConditions"));
	}

	@Test
	public void rejectingNewTermsSignsOut() {
		loggedOut("201001110051");
		AppHost.backend.withdrawTermsAcceptance("201001110051@vodafonein.com.eg");
		logIn("201001110051@vodafonein.com.eg", "201001110051");
		// Rejecting the terms signs the user out and shows the options screen.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertTrue(host.current() instanceof LoginOptionsActivity);
		assertNull(UserManager.getInstance().getUserAccount());

		// the next sign-in asks again, and goes on once the terms are accepted
		logIn("201001110051@vodafonein.com.eg", "201001110051");
		// dialog() returns the newest showing dialog, which is the one the second login opened.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		// The message is the current activity, so a failure names the screen that was reached
		// instead.
		assertTrue(String.valueOf(host.current()), host.current() instanceof HomeActivity);
	}

	// ------------------------------------------------------------------ profile

	@Test
	public void editProfile() throws Exception {
		launchAs("201001110052");
		host.launch(ProfileActivity.class, new Intent());
		// The stored photo is read before any edit. optString gives an empty string when there is
		// none. It is compared after the first save to show that the cancelled picture was not
		// uploaded.
		String photo = backendLogin("201001110052@vodafonein.com.eg", "201001110052").optString("photo");
		// A picture picked in an edit that is then cancelled is dropped.
		host.step("tap textViewProfileEdit");
		host.step("tap textViewProfileChangeImage");
		File dropped = new File(host.app().getCacheDir(), "dropped.jpg");
		writeJpeg(dropped);
		host.step("picture " + dropped);
		host.step("tap textViewProfileCancel");

		// A mobile number that is too short keeps the edit open with what was typed.
		host.step("tap textViewProfileEdit");
		host.step("type editTextProfileName Karim");
		host.step("type editTextProfileMobileNum 0100111");
		host.step("tap textViewProfileSave");
		// A visible Save button means the form stayed in edit mode after the rejected number.
		assertEquals(View.VISIBLE, host.find("textViewProfileSave").getVisibility());
		assertEquals("Karim", ((TextView) host.find("editTextProfileName")).getText().toString());
		// Only the number is retyped. The name typed before is still in the field.
		host.step("type editTextProfileMobileNum 01001110052");
		host.step("tap textViewProfileSave");
		assertEquals(photo, backendLogin("201001110052@vodafonein.com.eg", "201001110052").optString("photo"));

		host.step("tap textViewProfileEdit");

		// The gallery app: the user picks a picture.
		host.step("tap textViewProfileChangeImage");
		File file = new File(host.app().getCacheDir(), "picked.jpg");
		byte[] jpeg = writeJpeg(file);
		host.step("picture " + file);
		host.step("tap textViewProfileSave");
		// After the save, the name shows in the profile text, and the backend holds the name, the
		// full number and the MD5 of the picked picture.
		assertEquals("Karim", ((TextView) host.find("textViewProfileName")).getText().toString());
		JSONObject account = backendLogin("201001110052@vodafonein.com.eg", "201001110052");
		assertEquals("Karim", account.getString("name"));
		assertEquals("01001110052", account.getString("mobileNo"));
		assertEquals(md5(jpeg), account.getString("photo"));
	}

	// ------------------------------------------------------------------ change password

	@Test
	public void changePassword() throws Exception {
		launchAs("201001110053");
		host.launch(ProfileActivity.class, new Intent());
		host.step("tap textViewProfileSetPassword");
		assertTrue(host.current() instanceof SetPasswordActivity);
		host.step("type editTextSetPasswordOLdPassword not-the-password");
		host.step("type editTextSetPasswordNewPassword newSecret53");
		host.step("type editTextSetPasswordVerifyPassword newSecret53");
		host.step("tap buttonSetPassword");
		assertTrue("a wrong old password keeps the screen", host.current() instanceof SetPasswordActivity);
		assertEquals("The old password is wrong", closeMessage(host));

		// Only the old password is retyped. The new and verify fields keep what was typed before.
		host.step("type editTextSetPasswordOLdPassword 201001110053");
		host.step("tap buttonSetPassword");
		assertTrue(host.current() instanceof ProfileActivity);
		// Once the change succeeds, the old password no longer logs in, so backendLogin returns
		// null.
		assertNull(backendLogin("201001110053@vodafonein.com.eg", "201001110053"));
		JSONObject account = backendLogin("201001110053@vodafonein.com.eg", "newSecret53");
		assertEquals("the app keeps the token the change returned", account.getString("authToken"),
				UserManager.getInstance().getUserAccount().getAuthToken());
	}
}
