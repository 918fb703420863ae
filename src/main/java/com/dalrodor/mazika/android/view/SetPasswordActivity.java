/*
 * Screen that lets the signed-in user either set a first password or change an existing one,
 * chosen by the account's has-password flag. The button click and the keyboard Done action on the
 * verify field both start the same flow. Without a password, a Facebook session is opened first,
 * and call() then validates the fields and sends a set-password request with the session's access
 * token. With a password, the fields are validated at once and a change-password request is sent.
 * Both requests report to handleRequestFinished, which on success marks the account as having a
 * password and closes the screen.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.ProfileOperations.ChangePasswordOperation;
import com.dalrodor.mazika.android.controller.backend.ProfileOperations.SetPasswordOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.User;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Utilities;

/**
 * Acts as its own Facebook session callback and editor action listener, so both login results and
 * keyboard submits come back to this instance.
 */
public class SetPasswordActivity extends MazikaBaseActivity implements Session.StatusCallback,
		TextView.OnEditorActionListener {

	private ImageView imageViewSetPasswordBack;
	private TextView textViewSetPasswordTitle;
	private EditText editTextSetPasswordOLdPassword;
	private EditText editTextSetPasswordNewPassword;
	private EditText editTextSetPasswordVerifyPassword;
	private TextView textViewSetPasswordErrorOldPassword;
	private TextView textViewSetPasswordErrorNewPassword;
	private TextView textViewSetPasswordErrorVerifyPassword;

	/**
	 * Request ids tag the two operations so handleRequestFinished can tell their results apart.
	 */
	public static final String REQUEST_ID_SET_PASSWORD = "REQUEST_ID_SET_PASSWORD";
	public static final String REQUEST_ID_CHANGE_PASSWORD = "REQUEST_ID_CHANGE_PASSWORD";
	private User user;
	/**
	 * Taken from the opened session in call() and only read there.
	 */
	private String accessToken;
	/**
	 * New password that passed the latest checkPasswordCompatibility pass, or null when it failed;
	 * null means no request is sent.
	 */
	private String password;
	/**
	 * Stays null in set mode, because the old-password check only runs when the account already
	 * has a password.
	 */
	private String oldPassword;
	private Button buttonSetPassword;

	/**
	 * Default constructor
	 */
	public SetPasswordActivity() {

		super(R.layout.set_password, false);
	}

	/**
	 * Binds the views and sets up the screen for setting or changing the password
	 */
	@Override
	protected void doOnCreate(Bundle savedInstance) {

		// The has-password flag read from this object selects the mode in every later branch:
		// texts, click handling, validation and keyboard submit.
		user = UserManager.getInstance().getUserAccount();
		View mainContentView = findViewById(R.id.viewSetPasswordMainContent);
		// onDestroy unbinds the drawables under this same view.
		mainContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));
		imageViewSetPasswordBack = (ImageView) findViewById(R.id.imageViewSetPasswordBack);
		textViewSetPasswordTitle = (TextView) findViewById(R.id.textViewSetPasswordTitle);
		editTextSetPasswordOLdPassword = (EditText) findViewById(R.id.editTextSetPasswordOLdPassword);
		editTextSetPasswordNewPassword = (EditText) findViewById(R.id.editTextSetPasswordNewPassword);
		editTextSetPasswordVerifyPassword = (EditText) findViewById(R.id.editTextSetPasswordVerifyPassword);
		textViewSetPasswordErrorOldPassword = (TextView) findViewById(R.id.textViewSetPasswordErrorOldPassword);
		textViewSetPasswordErrorNewPassword = (TextView) findViewById(R.id.textViewSetPasswordErrorNewPassword);
		textViewSetPasswordErrorVerifyPassword = (TextView) findViewById(R.id.textViewSetPasswordErrorVerifyPassword);
		buttonSetPassword = (Button) findViewById(R.id.buttonSetPassword);

		// Submit from the keyboard's action on the verify field
		editTextSetPasswordVerifyPassword.setOnEditorActionListener(this);

		// Change the texts to the corresponding ones according to the
		// user.getHasPassword flag
		handleSetPasswordOrChangePassword();

		// Handle all button click events
		handleButtonsEvents();
	}

	/**
	 * Forwards the activity result to the active Facebook session
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login started by openActiveSession returns its result here; forwarding it lets
		// the session finish opening and reach call().
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Super method overridden to pause a process in the current activity
	 */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Super method overridden to save the current state of the object -thus the activity- to be able to restore it later
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Handle texts
	 */
	private void handleSetPasswordOrChangePassword() {

		// Errors start hidden and are shown only by checkPasswordCompatibility.
		textViewSetPasswordErrorOldPassword.setVisibility(View.GONE);
		textViewSetPasswordErrorNewPassword.setVisibility(View.GONE);
		textViewSetPasswordErrorVerifyPassword.setVisibility(View.GONE);
		// In set mode the old-password field is hidden, since the set request carries only the
		// access token and the new password.
		if (!user.getHasPassword()) {

			textViewSetPasswordTitle.setText(getResources().getString(
					R.string.profile_set_password));
			buttonSetPassword.setText(getResources().getString(
					R.string.profile_set_password));
			editTextSetPasswordOLdPassword.setVisibility(View.GONE);
			editTextSetPasswordNewPassword.setHint(getResources().getString(R.string.set_password));
		} else {

			textViewSetPasswordTitle.setText(getResources().getString(
					R.string.profile_change_password));
			buttonSetPassword.setText(getResources().getString(
					R.string.profile_change_password));
			editTextSetPasswordOLdPassword.setVisibility(View.VISIBLE);
			editTextSetPasswordNewPassword.setHint(getResources().getString(R.string.new_password));
		}
	}

	/**
	 * Handle all button click events
	 */
	private void handleButtonsEvents() {

		// Back button
		imageViewSetPasswordBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// Set password button
		buttonSetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!user.getHasPassword()) {

					// Validation is deferred until the session opens, so field errors appear only
					// after the Facebook login has succeeded.
					Session.openActiveSession(SetPasswordActivity.this, true,
							SetPasswordActivity.this);
				} else {

					// Both fields are non-null only when every check in this pass passed;
					// otherwise the visible errors or dialog explain why nothing is sent.
					checkPasswordCompatibility();
					if (password != null && oldPassword != null) {

						ChangePasswordOperation changePasswordOperation = new ChangePasswordOperation(
								REQUEST_ID_CHANGE_PASSWORD, true, SetPasswordActivity.this,
								oldPassword, password);
						changePasswordOperation.addRequsetObserver(SetPasswordActivity.this);
						changePasswordOperation.execute();
					}
				}
			}
		});
	}

	/**
	 * Check if the passwords match before sending it
	 */
	private void checkPasswordCompatibility() {

		// Only values validated in this pass may be sent
		password = null;
		// Without this reset, values from an earlier successful pass could be sent after the
		// fields were edited into an invalid state.
		oldPassword = null;
		textViewSetPasswordErrorOldPassword.setVisibility(View.GONE);
		textViewSetPasswordErrorNewPassword.setVisibility(View.GONE);
		textViewSetPasswordErrorVerifyPassword.setVisibility(View.GONE);
		// Not an early return: the new-password checks below still run, so every field error shows
		// in one pass.
		if (user.getHasPassword()) {

			if (editTextSetPasswordOLdPassword.getText().toString() == null
					|| editTextSetPasswordOLdPassword.getText().toString().length() < 1) {

				textViewSetPasswordErrorOldPassword.setVisibility(View.VISIBLE);
			} else {

				oldPassword = editTextSetPasswordOLdPassword.getText().toString();
			}
		}
		// Checks run in a fixed order: empty new, empty verify, mismatch, too short, too long.
		// Only the first failing one is reported.
		if (editTextSetPasswordNewPassword.getText().toString() == null
				|| editTextSetPasswordNewPassword.getText().toString().length() < 1) {

			textViewSetPasswordErrorNewPassword.setVisibility(View.VISIBLE);
		} else if (editTextSetPasswordVerifyPassword.getText().toString() == null
				|| editTextSetPasswordVerifyPassword.getText().toString().length() < 1) {

			// The verify error view is shared by the "required" and "mismatch" messages, so its
			// text is set before each showing.
			textViewSetPasswordErrorVerifyPassword.setText(getResources().getString(
					R.string.error_verify_password_required));
			textViewSetPasswordErrorVerifyPassword.setVisibility(View.VISIBLE);
		} else {

			// Comparison is exact and case-sensitive; "Abcde" against "abcde" counts as a
			// mismatch.
			if (!editTextSetPasswordNewPassword.getText().toString()
					.equals(editTextSetPasswordVerifyPassword.getText().toString())) {

				textViewSetPasswordErrorVerifyPassword.setText(getResources().getString(
						R.string.error_password_missmatch));
				textViewSetPasswordErrorVerifyPassword.setVisibility(View.VISIBLE);
			} else if (editTextSetPasswordNewPassword.getText().toString().length() < 5) {

				ErrorDialog.showMessageDialog(getString(R.string.attention),
						getString(R.string.error_short_password), this);
			} else if (editTextSetPasswordNewPassword.getText().toString().length() > 16) {

				ErrorDialog.showMessageDialog(getString(R.string.attention),
						getString(R.string.error_long_password), this);
			} else {

				// Only reached when every check passed, so a non-null password always holds a
				// matching 5–16 character value.
				password = editTextSetPasswordNewPassword.getText().toString();
			}
		}
	}

	/**
	 * Super method overridden to resume the process in the current activity
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * This method overrides the super member call() and handles the operations that should be done after login
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {

		// The callback is removed once the session opens, so later session state changes do not
		// send the request again.
		if (session.isOpened()) {

			Session.getActiveSession().removeCallback(this);
			// Validation runs here because set mode defers it until after login.
			checkPasswordCompatibility();
			accessToken = session.getAccessToken();
			if (!user.getHasPassword()) {

				// If validation failed, nothing is sent; tapping again opens the session again and
				// repeats this path.
				if (password != null && accessToken != null) {

					SetPasswordOperation setPasswordOperation = new SetPasswordOperation(
							REQUEST_ID_SET_PASSWORD, true, this, accessToken, password);
					setPasswordOperation.addRequsetObserver(this);
					setPasswordOperation.execute();
				}
			}
		} else if (state == SessionState.CLOSED_LOGIN_FAILED
				&& !(exception instanceof FacebookOperationCanceledException)) {

			// Reached only for a failed login that the user did not cancel; a cancelled login
			// shows nothing.
			Session.getActiveSession().removeCallback(this);
			if (Utilities.isConnected(this)) {

				// Prefers the exception's own message and falls back to the generic Facebook
				// failure text when that message is null.
				Toast.makeText(
						this,
						exception.getLocalizedMessage() != null ? exception.getLocalizedMessage()
								: getString(R.string.login_options_facebook_login_failed),
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * This method overrides the super member handleRequestFinished() and handles the results of the set password and
	 * change password requests
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable throwable, Object resulObject) {

		// Only successful results are handled here; any failure is passed to the base class.
		if (throwable == null) {

			if (requestId.equals(REQUEST_ID_SET_PASSWORD)) {

				// Setting the flag makes the screen open in change mode the next time.
				UserManager.getInstance().getUserAccount().sethasPassword(true);
				Toast.makeText(this,
						getResources().getString(R.string.password_set_success),
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (requestId.equals(REQUEST_ID_CHANGE_PASSWORD)) {

				// In change mode the flag is already true; it is set again the same way as after a
				// set request.
				UserManager.getInstance().getUserAccount().sethasPassword(true);
				Toast.makeText(this,
						getResources().getString(R.string.password_change_success),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {

			super.handleRequestFinished(requestId, throwable, resulObject);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Drawables are released after the base class has finished its own teardown.
		unbindDrawables(findViewById(R.id.viewSetPasswordMainContent));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Masking removes option flags from actionId, so Done is recognised even when extra IME
		// flags are combined with it.
		int result = actionId & EditorInfo.IME_MASK_ACTION;
		switch (result) {
		case EditorInfo.IME_ACTION_DONE:
			// Same branching as the button's click handler, so the keyboard Done action behaves
			// exactly like tapping the button.
			if (!user.getHasPassword()) {

				Session.openActiveSession(this, true, this);
			} else {

				checkPasswordCompatibility();
				if (password != null && oldPassword != null) {

					ChangePasswordOperation changePasswordOperation = new ChangePasswordOperation(
							REQUEST_ID_CHANGE_PASSWORD, true, this, oldPassword, password);
					changePasswordOperation.addRequsetObserver(this);
					changePasswordOperation.execute();
				}
			}
			break;

		default:
			break;
		}
		// Returning false reports the action as not consumed, so the system still applies its
		// default handling, such as closing the keyboard.
		return false;
	}
}
