/*
 * Offers the ways to sign in: a button opens LoginActivity, while the Facebook session callback
 * sends an opened session's access token to the backend through AuthenticateUserOperation.
 * onActivityResult forwards results to the active Facebook session so its login flow can finish
 * and reach call. Every onStart and every successful Facebook authentication runs
 * completeAuthenticationProcess. That method reads UserManager and either opens HomeActivity,
 * shows the terms-and-conditions dialog, or leaves the screen as it is. After the backend request
 * finishes, the Facebook session is closed and its token cleared.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.AcceptTermAndConditionsOperation;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.HashMap;
import java.util.Map;

import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class LoginOptionsActivity extends MazikaBaseActivity implements
		Session.StatusCallback {

	/***************** Sites Variables ******************/
	RelativeLayout relativeLayoutLoginOptionsFormContent;
	Button buttonLoginOptionsFormSignin;
	/**
	 * Last dialog built, kept so that a repeated onStart does not stack a second copy while one is
	 * showing.
	 */
	private AlertDialog acceptTermsAndConditionsAlertDialog;
	/***************** Sites Variables ******************/

	/***************** Requests Variables ******************/
	public static Integer REQUEST_CODE_SIGN_FACEBOOK = 2;
	/***************** Requests Variables ******************/

	/***************** Constructor ******************/
	public LoginOptionsActivity() {
		super(R.layout.login_options, false);
	}

	/***************** Constructor ******************/

	/***************** Activity Lifecycle Section ******************/
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		Logger.instance().v("DEBUGGING",
				"ONCREATE() - LoginOptionsActivity: ", false);

		if (Build.VERSION.SDK_INT >= 14) {
			if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
			}
		}
		/******************** sites *******************************/
		relativeLayoutLoginOptionsFormContent = (RelativeLayout) findViewById(R.id.relativeLayoutLoginOptionsFormContent);
		if (getResources().getConfiguration().locale.getLanguage().equals("en")) {

			FontUtils.setCustomFont(relativeLayoutLoginOptionsFormContent,
					UiEngine.Fonts.MAVEN_PRO_BOLD);
		} else if (getResources().getConfiguration().locale.getLanguage()
				.equals("ar")) {
			FontUtils.setCustomFont(relativeLayoutLoginOptionsFormContent,
					UiEngine.Fonts.GE_SS_TEXT_BOLD);
		}
		buttonLoginOptionsFormSignin = (Button) findViewById(R.id.buttonLoginOptionsFormSignin);
		/******************** sites *******************************/

		/****************** Buttons Events *****************************/
		handleButtonsEvents();

		/****************** Buttons Events *****************************/

	}

	/***************** Activity Lifecycle Section ******************/

	/*****************  Buttons Events Section *****************/
	private void handleButtonsEvents() {

		buttonLoginOptionsFormSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginOptionsActivity.this,
						LoginActivity.class));
			}
		});
	}

	/*****************  Buttons Events Section *****************/

	/**************** Activity Result Section ******************/
	@Override
	public void call(Session session, SessionState state, Exception ex) {

		// Once the session is open the callback is removed, so later state changes cannot start a
		// second authentication; the backend reply arrives in handleRequestFinished.
		if (session.isOpened()) {
			Session.getActiveSession().removeCallback(this);
			AuthenticateUserOperation oprLoginFacebook = new AuthenticateUserOperation(
					REQUEST_CODE_SIGN_FACEBOOK, session.getAccessToken(), this,
					true);
			oprLoginFacebook.addRequsetObserver(LoginOptionsActivity.this);
			oprLoginFacebook.execute();
		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			if (!(ex instanceof FacebookOperationCanceledException)) {
				Session.getActiveSession().removeCallback(this);
				if (Utilities.isConnected(this)) {

					Toast.makeText(
							this,
							ex.getLocalizedMessage() != null ? ex
									.getLocalizedMessage() : this
									.getString(R.string.login_options_facebook_login_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.no_network_connection_toast,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because this runs on every start, a user who became authenticated while another screen
		// was on top, such as the LoginActivity opened from here, is routed onward when this
		// screen shows again.
		completeAuthenticationProcess();

	}

	/**
	 * Three cases from UserManager. An authenticated user with no pending terms goes to
	 * HomeActivity in a fresh task with the back stack cleared, unless handleShouldSubscribe
	 * returns true, and this screen finishes either way. An authenticated user with pending terms
	 * gets the dialog. Anyone else stays here.
	 */
	private void completeAuthenticationProcess() {
		if (UserManager.getInstance().isUserAuthenticated()
				&& !UserManager.getInstance().isNeedToAcceptTermsAndConditions()) {
			// check the subscription of the user
			if (!UserManager.getInstance().handleShouldSubscribe(this)) {
				Intent soIntent = new Intent(this, HomeActivity.class);
				soIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(soIntent);
			}
			finish();
		}
		else if (UserManager.getInstance().isUserAuthenticated()
				&& UserManager.getInstance().isNeedToAcceptTermsAndConditions()) {
			
			showAcceptTermsAndConditionsDialog(this);
		}
	}
	/**
	 * Accept fires the accept request without waiting for its result, opens HomeActivity unless
	 * handleShouldSubscribe returns true, and finishes; Reject removes the stored user account and
	 * leaves this screen open.
	 */
	public void showAcceptTermsAndConditionsDialog(Context context) { 
	    if (acceptTermsAndConditionsAlertDialog != null && acceptTermsAndConditionsAlertDialog.isShowing()) {
	        return;
	    }

	    //Build an AlertDialog
	    AlertDialog.Builder acceptTermsAndConditionsAlertDialogBuilder = new AlertDialog.Builder(context);
	    final TextView message = new TextView(context);
	    String msg = getResources().getString(R.string.terms_and_conditions_msg);
	    SpannableString span = new SpannableString(msg);
	    ClickableSpan clickableSpan = new ClickableSpan() {
	        @Override
	        public void onClick(View textView) {
	        	startActivity(new Intent(LoginOptionsActivity.this, TermsAndConditionsActivity.class));
	        }
	    };
	    // The clickable range runs from index 57 to the end of the message, so the string resource
	    // needs at least 57 characters for setSpan to accept the range.
	    span.setSpan(clickableSpan, 57, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    message.setText(span);
	    message.setPadding(15, 15, 15, 15);
	    acceptTermsAndConditionsAlertDialogBuilder.setView(message);
	    //Setting title
	    acceptTermsAndConditionsAlertDialogBuilder.setTitle(context.getResources().getString(R.string.terms_and_conditions_title));
	    acceptTermsAndConditionsAlertDialogBuilder.setView(message);
	    //Accept button
	    acceptTermsAndConditionsAlertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.terms_and_conditions_accept),new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// call webservice to set the user Terms and conditions
				AcceptTermAndConditionsOperation acceptTermsAndConditionOperation = new AcceptTermAndConditionsOperation(MazikaApplication.getContext());
				acceptTermsAndConditionOperation.execute();
				if (!UserManager.getInstance().handleShouldSubscribe(LoginOptionsActivity.this)) {
					startActivity(new Intent(LoginOptionsActivity.this,
							HomeActivity.class));
				}				
				finish();
	        }
	    });
	    // Reject button
	    acceptTermsAndConditionsAlertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.terms_and_conditions_reject),new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	UserManager.getInstance().removeUserAccount();
	        }
	    });
	    //Creating dialog box
	    AlertDialog alertDialog  = acceptTermsAndConditionsAlertDialogBuilder.create();
	    acceptTermsAndConditionsAlertDialog = alertDialog;

	    // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span would
	    // draw but not respond.
	    alertDialog.show();
	    //Making the link clickable.
	    message.setMovementMethod(LinkMovementMethod.getInstance());
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Facebook session needs this result to finish its login flow and report back through
		// call.
		Session.getActiveSession()
				.onActivityResult(this, requestCode, resultCode, data);
	}

	/**************** Activity Result Section ******************/

	/**************** Requests Handlers Section ******************/
	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		super.handleRequestFinished(requestId, error, resulObject);
		// Both outcomes close the Facebook session and clear its token; on success the routing in
		// completeAuthenticationProcess runs again before the event is logged.
		if (requestId == REQUEST_CODE_SIGN_FACEBOOK) {
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}

			if (error == null) {
				completeAuthenticationProcess();
				LogManager.logEvent("FACEBOOK_LOGIN");
			} else {
				Map<String, String> logParams = new HashMap<String, String>();
				logParams.put("Error", Utilities.errorToString(error));

				LogManager.logEvent("FACEBOOK_LOGIN_FAILED", logParams);
			}
		}

	}
	/**************** Requests Handlers Section ******************/

	/***************** Memory Management ******************/
	@Override
	protected void onDestroy() {

		// Releases the drawables under the content layout after the base class has torn down.
		super.onDestroy();
		// free the view resources
		unbindDrawables(findViewById(R.id.relativeLayoutLoginOptionsFormContent));

	}

	/***************** Memory Management ******************/

}
