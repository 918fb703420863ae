/*
 * Collects an email address and asks the backend to send a password reset. The field is prefilled
 * from the launching intent's INTENT_KEY_EMAIL extra. When the button is tapped, the input is
 * checked first for emptiness and then for format; a failure shows a message and an error
 * background on the field. Valid input starts a RetrievePasswordOperation with this activity as
 * its observer. When handleRequestFinished reports that request without an error, a toast is shown
 * and the activity closes.
 */
package com.dalrodor.mazika.android.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.RetrievePasswordOperation;

import net.cysalix.android.common.helper.EmailValidator;

public class ForgotPasswordActivity extends MazikaBaseActivity {
	
	public static final String INTENT_KEY_EMAIL = "email";
	
	/**
	 * Passed to the operation and matched in handleRequestFinished to recognise its result.
	 */
	private static final Integer REQUEST_ID_RESET_PASSWORD = 0;

	private TextView textViewForgotPasswordFormTitle;
	private ImageView imageViewForgotPasswordFormBackArrow;
	private EditText editTextForgotPasswordFormEmail;
	private TextView textviewInvalidationMessage;
	private Button retrievePasswordButton;
	
	private EmailValidator emailValidator = new EmailValidator();
	
	public ForgotPasswordActivity() {
		super(R.layout.forgot_password,false);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		//main view bg
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));
		
		textViewForgotPasswordFormTitle		= (TextView) findViewById(R.id.textViewForgotPasswordFormTitle);
		imageViewForgotPasswordFormBackArrow= (ImageView) findViewById(R.id.imageViewForgotPasswordFormBackArrow);
		editTextForgotPasswordFormEmail		= (EditText) findViewById(R.id.editTextForgotPasswordFormEmail);
		retrievePasswordButton 				= (Button) findViewById(R.id.button_retrieve_password);
		textviewInvalidationMessage			= (TextView) findViewById(R.id.textviewInvalidationMessageForgotPassword);
		
		// Fonts are chosen by UI language; for languages other than "en" or "ar", the title and
		// button keep their layout fonts.
		if (getResources().getConfiguration().locale.getLanguage().equals("en")){
			textViewForgotPasswordFormTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
			retrievePasswordButton.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
		} else if (getResources().getConfiguration().locale.getLanguage().equals("ar")){
			textViewForgotPasswordFormTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
			retrievePasswordButton.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
		}
		
		editTextForgotPasswordFormEmail.setTypeface(UiEngine.Fonts.HELVETICA_NEUE_LIGHT);
		
		Intent currentIntent = getIntent();
		if(currentIntent != null) {
			editTextForgotPasswordFormEmail.setText(currentIntent.getStringExtra(INTENT_KEY_EMAIL));
		}
		
		handleButtonsEvents();
	}
	
	@Override
	public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
		super.handleRequestFinished(requestId, error, resulObject);
		
		// On error nothing more happens here, so the form stays open for another attempt.
		if (error == null) {
			if (requestId == REQUEST_ID_RESET_PASSWORD) {
				Toast.makeText(ForgotPasswordActivity.this, R.string.forgot_password_request_done, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	private void handleButtonsEvents() {
		
		imageViewForgotPasswordFormBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			finish();
			}
		});
		
		retrievePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String enteredEmail = editTextForgotPasswordFormEmail.getText().toString();
				// The empty check runs before validation, so an empty field gets its own message
				// rather than the invalid-format one.
				if (TextUtils.isEmpty(enteredEmail)) {
					textviewInvalidationMessage.setText(getString(R.string.error_empty_email));
	    			editTextForgotPasswordFormEmail.setBackground(getResources().getDrawable(R.drawable.registration_error_msg_bg));
				} else if (!emailValidator.validate(enteredEmail)) {
					textviewInvalidationMessage.setText(getString(R.string.error_invalid_email));
	    			editTextForgotPasswordFormEmail.setBackground(getResources().getDrawable(R.drawable.registration_error_msg_bg));
				} else {
					RetrievePasswordOperation retrievePasswordOperation = 
							new RetrievePasswordOperation(REQUEST_ID_RESET_PASSWORD, enteredEmail, ForgotPasswordActivity.this);
					// The observer is attached before execute so the result reaches
					// handleRequestFinished.
					retrievePasswordOperation.addRequsetObserver(ForgotPasswordActivity.this).execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		// Drawables are released after the base class's onDestroy has run.
		unbindDrawables(findViewById(R.id.layoutMainContainerForgetPass));
		
	}

}
