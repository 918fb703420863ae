/*
 * Runs the email-and-password sign-in screen. doOnCreate looks up the form views, records each
 * input row's original background and height, picks fonts by locale and wires the click and
 * keyboard handlers. The sign-in button and the keyboard Done action both call getOriginalUI to
 * clear earlier error styling and then doLogin. doLogin checks the fields and either restyles the
 * failing rows through the handleUIError methods or starts an AuthenticateUserOperation that this
 * activity observes. handleRequestFinished closes the screen after a successful login and logs the
 * outcome either way.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;

import java.util.HashMap;
import java.util.Map;

import net.cysalix.android.common.helper.EmailValidator;
import net.cysalix.android.common.helper.Utilities;

/**
 * Listens to editor actions itself; only the password field is registered, so the keyboard action
 * on that field can submit the form.
 */
public class LoginActivity extends MazikaBaseActivity implements
		TextView.OnEditorActionListener {

	/***************** Sites Variables ******************/
	RelativeLayout relativeLayoutLoginFormEmail;
	RelativeLayout relativeLayoutLoginFormPassword;
	Button buttonLoginFormRegister;
	LinearLayout linearLayoutLoginFormEmailAndPassword;
	EditText editTextLoginFormEmail;
	TextView textViewLoginFormForgotPassword;
	TextView textViewLoginFormErrorEmail;
	TextView textViewLoginFormErrorPassword;
	EditText editTextLoginFormPassword;
	Button buttonLoginFormSignin;
	ImageView imageViewLoginFormBackArrow;
	ImageView imageViewLoginFormEmailIconShade;
	ImageView imageViewLoginFormPasswordIconShade;
	ImageView imageViewLoginFormPasswordIcon;
	ImageView imageViewLoginFormEmailIcon;
	TextView textViewLoginFormTitle;
	/**
	 * Original row backgrounds and heights, captured in doOnCreate before any error styling, so
	 * getOriginalUI can put the rows back after handleUIErrorEmail or handleUIErrorPassword has
	 * replaced them.
	 */
	private Drawable emailRowBackground;
	private Drawable passwordRowBackground;
	private int emailRowHeight;
	private int passwordRowHeight;
	/***************** Sites Variables ******************/

	/***************** Requests Variables ******************/
	EmailValidator emailValidator;
	/**
	 * Id handed to the authentication operation in doLogin and compared by identity in
	 * handleRequestFinished to recognise that request finishing.
	 */
	private static final Integer REQUEST_ID_LOGIN = 1;

	/***************** Requests Variables ******************/

	/***************** Constructor ******************/
	public LoginActivity() {
		super(R.layout.login, false);
	}

	/***************** Constructor ******************/

	/***************** Activity Lifecycle Section ******************/
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		// When the app client has changed, restartActivity resets the flag and the shared UI
		// resources before relaunching; the rest of this setup still runs on the current instance.
		if (UiEngine.isAPPClientChanged()) {
			restartActivity();
		}

		getWindow().setBackgroundDrawable(
				new BitmapDrawable(getResources(),
						UiEngine.Bitmaps.APP_BACKGROUND));

		// validation object 
		emailValidator = new EmailValidator();
		/******************** sites *******************************/
		textViewLoginFormTitle = (TextView) findViewById(R.id.textViewLoginFormTitle);
		linearLayoutLoginFormEmailAndPassword = (LinearLayout) findViewById(R.id.linearLayoutLoginFormEmailAndPassword);
		relativeLayoutLoginFormEmail = (RelativeLayout) findViewById(R.id.relativeLayoutLoginFormEmail);
		relativeLayoutLoginFormPassword = (RelativeLayout) findViewById(R.id.relativeLayoutLoginFormPassword);
		buttonLoginFormRegister = (Button) findViewById(R.id.buttonLoginFormRegister);
		buttonLoginFormSignin = (Button) findViewById(R.id.buttonLoginFormSignin);
		editTextLoginFormEmail = (EditText) findViewById(R.id.editTextLoginFormEmail);
		textViewLoginFormForgotPassword = (TextView) findViewById(R.id.textViewLoginFormForgotPassword);
		textViewLoginFormErrorEmail = (TextView) findViewById(R.id.textViewLoginFormErrorEmail);
		textViewLoginFormErrorPassword = (TextView) findViewById(R.id.textViewLoginFormErrorPassword);
		editTextLoginFormPassword = (EditText) findViewById(R.id.editTextLoginFormPassword);
		imageViewLoginFormBackArrow = (ImageView) findViewById(R.id.imageViewLoginFormBackArrow);
		imageViewLoginFormEmailIconShade = (ImageView) findViewById(R.id.imageViewLoginFormEmailIconShade);
		imageViewLoginFormPasswordIconShade = (ImageView) findViewById(R.id.imageViewLoginFormPasswordIconShade);
		imageViewLoginFormPasswordIcon = (ImageView) findViewById(R.id.imageViewLoginFormPasswordIcon);
		imageViewLoginFormEmailIcon = (ImageView) findViewById(R.id.imageViewLoginFormEmailIcon);		
		// This capture must happen before any validation, because the error handlers overwrite
		// both the background and the layout params of these rows.
		emailRowBackground = relativeLayoutLoginFormEmail.getBackground();
		passwordRowBackground = relativeLayoutLoginFormPassword.getBackground();
		emailRowHeight = relativeLayoutLoginFormEmail.getLayoutParams().height;
		passwordRowHeight = relativeLayoutLoginFormPassword.getLayoutParams().height;
		editTextLoginFormPassword.setTypeface(Typeface.DEFAULT);
		// Masks the typed characters; the typeface set just above is replaced again further down.
		editTextLoginFormPassword.setTransformationMethod(new PasswordTransformationMethod());
		/******************** sites *******************************/

		if (getResources().getConfiguration().locale.getLanguage().equals("en")) {

			textViewLoginFormTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			buttonLoginFormRegister.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			buttonLoginFormSignin.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			textViewLoginFormErrorEmail.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
			textViewLoginFormErrorPassword.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
		} else if (getResources().getConfiguration().locale.getLanguage()
				.equals("ar")) {
			
			textViewLoginFormTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
			buttonLoginFormRegister.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
			buttonLoginFormSignin.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
			textViewLoginFormErrorEmail.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
			textViewLoginFormErrorPassword.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
		}
		editTextLoginFormEmail.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
		editTextLoginFormPassword.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
		textViewLoginFormForgotPassword.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

		editTextLoginFormPassword.setOnEditorActionListener(this);

		/****************** Buttons Events *****************************/
		handleButtonsEvents();
		/****************** Buttons Events *****************************/

	}

	private String getEmail() {
		return editTextLoginFormEmail.getText().toString();
	}

	private String getPassword() {
		return editTextLoginFormPassword.getText().toString();
	}

	/**
	 * Checks both fields before deciding, so both error messages can show at once: an empty email
	 * and an empty password mark both rows and send no request, while a non-empty email that
	 * EmailValidator rejects shows the invalid-email message. The password is only checked for
	 * being empty. It never clears earlier errors itself, so callers run getOriginalUI first.
	 */
	public void doLogin() {

		String email = getEmail();
		String password = getPassword();
		boolean error = false;

		if (TextUtils.isEmpty(email)) {
			handleUIErrorEmail(getString(R.string.error_empty_email));
			error = true;
		} else if (!emailValidator.validate(email)) {
			handleUIErrorEmail(getString(R.string.error_invalid_email));
			error = true;
		}

		if (TextUtils.isEmpty(password)) {
			handleUIErrorPassword(getString(R.string.error_empty_password));
			error = true;
		}

		if (!error) {

			// The result arrives later through handleRequestFinished, because this activity
			// registers as observer before execute is called.
			AuthenticateUserOperation oprlogin = new AuthenticateUserOperation(
					REQUEST_ID_LOGIN, email, password, this,
					true);

			oprlogin.addRequsetObserver(this);
			oprlogin.execute();
		}
	}
	/**
	 * Undoes both error handlers: hides the error texts and row icons, shows the shade icons, and
	 * restores each row's bottom margin, stored height and stored background. The cast holds after
	 * an error because the handlers install LinearLayout.LayoutParams, a MarginLayoutParams
	 * subclass.
	 */
	private void getOriginalUI() {
		
		imageViewLoginFormEmailIcon.setVisibility(View.GONE);
		imageViewLoginFormPasswordIcon.setVisibility(View.GONE);
		textViewLoginFormErrorEmail.setVisibility(View.GONE);
		textViewLoginFormErrorPassword.setVisibility(View.GONE);
		imageViewLoginFormEmailIconShade.setVisibility(View.VISIBLE);
		imageViewLoginFormPasswordIconShade.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) relativeLayoutLoginFormEmail.getLayoutParams();
	    mlp.setMargins(0,0,0,(int) this.getResources().getDimension(R.dimen.login_email_password_bottom_padd));
	    mlp.height = emailRowHeight;
	    relativeLayoutLoginFormEmail.setBackgroundDrawable(emailRowBackground);
	    relativeLayoutLoginFormEmail.setLayoutParams(mlp);
	    
		ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) relativeLayoutLoginFormPassword.getLayoutParams();
	    mlp1.setMargins(0, 0, 0, (int) this.getResources().getDimension(R.dimen.login_email_password_bottom_padd));
	    mlp1.height = passwordRowHeight;
	    relativeLayoutLoginFormPassword.setBackgroundDrawable(passwordRowBackground);
	    relativeLayoutLoginFormPassword.setLayoutParams(mlp1);
	    
	}
	/**
	 * Marks the email row as failed by showing the message and switching the row to the error
	 * shadow background at full width and the fixed error height. The new
	 * LinearLayout.LayoutParams carry zero margins, so the row loses its bottom gap until
	 * getOriginalUI restores it.
	 */
	private void handleUIErrorEmail(String errorMsg){
		
		textViewLoginFormErrorEmail.setVisibility(View.VISIBLE);
		textViewLoginFormErrorEmail.setText(errorMsg);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) relativeLayoutLoginFormEmail.getLayoutParams();
	    mlp.setMargins(0,0,0,0);
		relativeLayoutLoginFormEmail.setBackgroundResource(R.drawable.registration_error_shadow);
		relativeLayoutLoginFormEmail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(this.getResources().getDimensionPixelOffset(R.dimen.login_shadow_error_height))));
	}
	/**
	 * Same restyling as handleUIErrorEmail, applied to the password row.
	 */
	private void handleUIErrorPassword(String errorMsg){
		
		textViewLoginFormErrorPassword.setVisibility(View.VISIBLE);
		textViewLoginFormErrorPassword.setText(errorMsg);

		ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) relativeLayoutLoginFormPassword.getLayoutParams();
	    mlp1.setMargins(0, 0, 0, 0);
		relativeLayoutLoginFormPassword.setBackgroundResource(R.drawable.registration_error_shadow);
		relativeLayoutLoginFormPassword.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(this.getResources().getDimensionPixelOffset(R.dimen.login_shadow_error_height))));
	}
	
	/***************** Activity Lifecycle Section ******************/

	/*****************  Buttons Events Section *****************/
	private void handleButtonsEvents() {

		// Passes whatever was typed, an empty string included, as the email and password extras of
		// the registration screen.
		buttonLoginFormRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(LoginActivity.this,
						RegistrationActivity.class);
				registerIntent.putExtra("email", editTextLoginFormEmail.getText().toString());
				registerIntent.putExtra("password", editTextLoginFormPassword.getText().toString());
				startActivity(registerIntent);
			}
		});

		// Clearing the old error styling first means only errors from this attempt stay visible.
		buttonLoginFormSignin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				getOriginalUI();
				doLogin();
			}
		});

		imageViewLoginFormBackArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		
		// Only the email is passed on to the forgot-password screen.
		textViewLoginFormForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent forgotPasswordIntent = new Intent(LoginActivity.this,
						ForgotPasswordActivity.class);
				forgotPasswordIntent.putExtra("email", editTextLoginFormEmail.getText().toString());
				startActivity(forgotPasswordIntent);
			}
		});
	}

	/*****************  Buttons Events Section *****************/

	/**************** Requests Handlers Section ******************/
	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		// Base handling runs first; a successful login then finishes this screen, and both
		// outcomes are logged, a failure with its error turned into text.
		super.handleRequestFinished(requestId, error, resulObject);

		// Identity comparison against the same constant that doLogin passed to the operation.
		if (REQUEST_ID_LOGIN == requestId && error == null) {
			// the user is logged in and can't come back again to this
			// screen
			finish();
		}

		if (REQUEST_ID_LOGIN == requestId) {

			if (error == null) {
				LogManager.logEvent("MAZIKA_LOGIN");
			} else {
				Map<String, String> logParams = new HashMap<String, String>();
				logParams.put("Error", Utilities.errorToString(error));

				LogManager.logEvent("MAZIKA_LOGIN_FAILED", logParams);
			}
		}
	}
	/**************** Requests Handlers Section ******************/

	/***************** Memory Management ******************/
	@Override
	protected void onDestroy() {
		// Releases the drawables under the main container after the base class has torn down.
		super.onDestroy();
		// free the view resources
		unbindDrawables(findViewById(R.id.layoutMainContainerLogin));

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Masking keeps only the action bits of actionId and drops any option flags, so Done is
		// recognised even when flags are set.
		switch (actionId & EditorInfo.IME_MASK_ACTION) {
		case EditorInfo.IME_ACTION_DONE:
			getOriginalUI();
			doLogin();
			break;
		default:
			break;
		}
		// Returning false leaves the action unconsumed, so the framework's default handling for it
		// still runs.
		return false;
	}	
	/***************** Memory Management ******************/
	
	/********************* Other Methods *****************************/
	private void restartActivity() {
		// Clearing the flag first keeps the relaunched instance from finding it set in doOnCreate
		// and restarting again; the app bitmaps are recycled before UiEngine is initialized again
		// with this activity.
		UiEngine.setAPPClientChanged(false);
		UiEngine.recycleAppBitmaps();
		UiEngine.initialize(this);
		Utilities.restartActivity(this);
	}
	/********************* Other Methods *****************************/

}
