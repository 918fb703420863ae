/*
 * Runs a sign-up form that reads the email, password, confirmation, name, birthday and mobile
 * fields and checks them locally. Only when every check passes does it start an
 * AuthenticateUserOperation, whose completion comes back through handleRequestFinished. Errors are
 * shown by changing views: banner visibility, zeroed margins and error backgrounds. The starting
 * state of those views is captured once in doOnCreate and restored by clearUIErrors at the start
 * of every attempt. The nested date picker writes the chosen date into the birthday field as text,
 * and getBirthday parses that same text back with the same shared format.
 */
package com.dalrodor.mazika.android.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.view.UiEngine.Fonts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cysalix.android.common.helper.EmailValidator;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Utilities;

public class RegistrationActivity extends MazikaBaseActivity  implements TextView.OnEditorActionListener{

	/**
	 * Passed to the sign-up operation and compared in handleRequestFinished to recognise that
	 * operation's result.
	 */
	private final static int REQUEST_ID_SIGNUP = 1;

	private EmailValidator emailValidator;

	LinearLayout linearLayoutRegistrationFormContent;
	ImageView imageViewRegistrationFormBackArrow;
	TextView textViewRegistrationFormTitle;
	TextView textViewRegistrationFormErrorEmail , textViewRegistrationFormErrorPassword;
	TextView textViewRegistrationFormErrorVerifiedPassword;
	TextView textViewRegistartionFormAccountInfo, textViewRegistartionFormYourInfo;
	LinearLayout linearLayoutRegistrationFormErrorNotification;
	EditText editTextRegistrationFormBirthday;

	EditText editTextRegistrationFormEmail, editTextRegistrationFormPassword, editTextRegistrationFormVerifyPassword;
	EditText editTextRegistrationFormName , editTextRegistrationFormMobile;
	LinearLayout relativeLayoutRegistrationFormTitleBackArrow;
	Button buttonRegistrationFormNext;

	/**
	 * Replaced by a new picker on every birthday click; getBirthday reads its selectedDate only
	 * when the field text is empty or cannot be parsed.
	 */
	private DatePickerFragment birthDatePicker;

	/**
	 * Parallel to getErrorViews and getErrorMarkedViews: entry i holds the starting state of view
	 * i in the matching array, filled once by saveDefaultErrorState and read back by
	 * clearUIErrors.
	 */
	private int[] defaultErrorVisibility;
	private Drawable[] defaultBackgrounds;
	private MarginLayoutParams[] defaultMargins;

	public RegistrationActivity() {
		super(R.layout.registration , false);
	}


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when this window gains focus, so the form opens without
		// the keyboard covering it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.emailValidator = new EmailValidator();

		this.linearLayoutRegistrationFormContent = (LinearLayout) findViewById(R.id.linearLayoutRegistrationFormContent);
		FontUtils.setCustomFont(linearLayoutRegistrationFormContent, Fonts.HELVETICA_NEUE_LIGHT);
		this.buttonRegistrationFormNext = (Button) findViewById(R.id.buttonRegistrationFormNext);
		this.editTextRegistrationFormEmail = (EditText) findViewById(R.id.editTextRegistrationFormEmail);
		this.editTextRegistrationFormPassword = (EditText) findViewById(R.id.editTextRegistrationFormPassword);
		this.editTextRegistrationFormVerifyPassword = (EditText) findViewById(R.id.editTextRegistrationFormVerifyPassword);
		this.editTextRegistrationFormName = (EditText) findViewById(R.id.editTextRegistrationFormName);
		this.editTextRegistrationFormBirthday = (EditText) findViewById(R.id.editTextRegistrationFormBirthday);
		this.editTextRegistrationFormMobile = (EditText) findViewById(R.id.editTextRegistrationFormMobile);
		this.imageViewRegistrationFormBackArrow = (ImageView) findViewById(R.id.imageViewRegistrationFormBackArrow);
		this.textViewRegistrationFormTitle = (TextView) findViewById(R.id.textViewRegistrationFormTitle);
		this.textViewRegistrationFormErrorEmail = (TextView) findViewById(R.id.textViewRegistrationFormErrorEmail);
		this.textViewRegistrationFormErrorPassword = (TextView) findViewById(R.id.textViewRegistrationFormErrorPassword);
		this.textViewRegistrationFormErrorVerifiedPassword = (TextView) findViewById(R.id.textViewRegistrationFormErrorVerifiedPassword);
		this.textViewRegistartionFormYourInfo = (TextView) findViewById(R.id.textViewRegistartionFormYourInfo);
		this.textViewRegistartionFormAccountInfo = (TextView) findViewById(R.id.textViewRegistrationFormAccountInfo);
		this.linearLayoutRegistrationFormErrorNotification = (LinearLayout) this.findViewById(R.id.linearLayoutRegistrationFormErrorNotification);
		this.relativeLayoutRegistrationFormTitleBackArrow = (LinearLayout) findViewById(R.id.relativeLayoutRegistrationFormTitleBackArrow);

		// The mobile field is the only one wired to onEditorAction, so pressing Done there submits
		// the form like the Next button.
		editTextRegistrationFormMobile.setOnEditorActionListener(this);

		// Locales other than English and Arabic keep the light font applied to the whole content
		// layout above.
		if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
			textViewRegistrationFormTitle.setTypeface(Fonts.MAVEN_PRO_MEDIUM);
            textViewRegistartionFormAccountInfo.setTypeface(Fonts.MAVEN_PRO_REGULAR);
			textViewRegistartionFormYourInfo.setTypeface(Fonts.MAVEN_PRO_REGULAR);
			buttonRegistrationFormNext.setTypeface(Fonts.MAVEN_PRO_BOLD);
			FontUtils.setCustomFont(linearLayoutRegistrationFormErrorNotification, Fonts.MAVEN_PRO_BOLD);
			textViewRegistrationFormErrorEmail.setTypeface(Fonts.MAVEN_PRO_BOLD);
			textViewRegistrationFormErrorPassword.setTypeface(Fonts.MAVEN_PRO_BOLD);
			textViewRegistrationFormErrorVerifiedPassword.setTypeface(Fonts.MAVEN_PRO_BOLD);
		}else if(getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			textViewRegistrationFormTitle.setTypeface(Fonts.GE_SS_TEXT_MEDIUM);
            textViewRegistartionFormAccountInfo.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
			textViewRegistartionFormYourInfo.setTypeface(Fonts.GE_SS_TEXT_LIGHT);
			buttonRegistrationFormNext.setTypeface(Fonts.GE_SS_TEXT_BOLD);
			FontUtils.setCustomFont(linearLayoutRegistrationFormErrorNotification, Fonts.GE_SS_TEXT_BOLD);
			textViewRegistrationFormErrorEmail.setTypeface(Fonts.GE_SS_TEXT_BOLD);
			textViewRegistrationFormErrorPassword.setTypeface(Fonts.GE_SS_TEXT_BOLD);
			textViewRegistrationFormErrorVerifiedPassword.setTypeface(Fonts.GE_SS_TEXT_BOLD);
		}

		Intent intent = getIntent();
		if (intent != null) {
			this.editTextRegistrationFormEmail.setText(intent.getStringExtra("email"));
			this.editTextRegistrationFormPassword.setText(intent.getStringExtra("password"));
		}

        // The plain default typeface replaces the custom font set on the layout before masking, so
        // the masked characters of both password fields use the system font.
        this.editTextRegistrationFormPassword.setTypeface(Typeface.DEFAULT);
		this.editTextRegistrationFormPassword.setTransformationMethod(new PasswordTransformationMethod());
        this.editTextRegistrationFormVerifyPassword.setTypeface(Typeface.DEFAULT);
		this.editTextRegistrationFormVerifyPassword.setTransformationMethod(new PasswordTransformationMethod());

		//Disable keyboard appearance when user click on birhtdate edit text field
		editTextRegistrationFormBirthday.setKeyListener(null);

		// This must run after every view is looked up and before any error is shown, because it
		// records the current state as the default that clearUIErrors restores.
		saveDefaultErrorState();
		handleButtonsEvents();
	}

	/**
	 * Order matters: element i pairs with element i of getErrorMarkedViews (banner with title bar,
	 * email message with email field, and so on).
	 */
	private View[] getErrorViews() {
		return new View[] {linearLayoutRegistrationFormErrorNotification, textViewRegistrationFormErrorEmail,
				textViewRegistrationFormErrorPassword, textViewRegistrationFormErrorVerifiedPassword};
	}

	private View[] getErrorMarkedViews() {
		return new View[] {relativeLayoutRegistrationFormTitleBackArrow, editTextRegistrationFormEmail,
				editTextRegistrationFormPassword, editTextRegistrationFormVerifyPassword};
	}

	/**
	 * Saves the visibility, backgrounds and margins the form opens with, so errors can be cleared.
	 */
	private void saveDefaultErrorState() {
		View[] errorViews = getErrorViews();
		View[] markedViews = getErrorMarkedViews();
		defaultErrorVisibility = new int[errorViews.length];
		defaultBackgrounds = new Drawable[markedViews.length];
		defaultMargins = new MarginLayoutParams[markedViews.length];
		// Both arrays have four entries, so the loop bound of errorViews also covers markedViews.
		for (int i = 0; i < errorViews.length; i++) {
			defaultErrorVisibility[i] = errorViews[i].getVisibility();
			defaultBackgrounds[i] = markedViews[i].getBackground();
			// The margins are copied into a new object, so later setMargins calls on the live
			// layout params do not alter the saved defaults.
			defaultMargins[i] = new MarginLayoutParams((MarginLayoutParams) markedViews[i].getLayoutParams());
		}
	}

	/**
	 * Restores the banner, inline messages, backgrounds and margins the form opened with.
	 */
	private void clearUIErrors() {
		View[] errorViews = getErrorViews();
		View[] markedViews = getErrorMarkedViews();
		for (int i = 0; i < errorViews.length; i++) {
			errorViews[i].setVisibility(defaultErrorVisibility[i]);
			// The live layout params are changed in place rather than replaced, matching how the
			// error handlers zero them.
			MarginLayoutParams mlp = (MarginLayoutParams) markedViews[i].getLayoutParams();
			mlp.setMargins(defaultMargins[i].leftMargin, defaultMargins[i].topMargin,
					defaultMargins[i].rightMargin, defaultMargins[i].bottomMargin);
			// Puts back the exact Drawable saved at start-up, which may be null if the view had no
			// background.
			markedViews[i].setBackgroundDrawable(defaultBackgrounds[i]);
		}
	}

	private void handleButtonsEvents() {
		// Handle Go back button event
		this.imageViewRegistrationFormBackArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Handle Next/Signup button event
		this.buttonRegistrationFormNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSignup();
			}
		});

		// Handle Birth date field click
		this.editTextRegistrationFormBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

					// A fresh fragment is created on every click, so no picker state carries over;
					// the starting date comes from the field text instead.
					birthDatePicker = new DatePickerFragment();
					birthDatePicker.setEditText(editTextRegistrationFormBirthday);

					birthDatePicker.show(getSupportFragmentManager(), "DatePicker");

			}
		});


	}

	/**
	 * Handles Next/Signup
	 */
	public void doSignup () {
		// Values are read before clearUIErrors runs, though clearing only touches visibility,
		// margins and backgrounds, not the text.
		String email = getEmail();
		String password = getPassword();
		String verifiedPassword = getVerifiedPassword();
		String name = getName();
		Date birthday = getBirthday();
		String mobileNumber = getMobileNumber();

		String errorMsg = null; // Short/long password error message

		// Removes markings left by the previous attempt, so only the errors found in this pass are
		// shown.
		clearUIErrors();
		boolean error = false;

		if (TextUtils.isEmpty(email)) {
			error = true;
			handleUIErrorAccountInformation();
			handleUIErrorEmail(getString(R.string.error_empty_email));
		}else if(!this.emailValidator.validate(email)) {
			error = true;
			handleUIErrorAccountInformation();
			handleUIErrorEmail(getString(R.string.error_invalid_email));
		}

		// All checks run even after an earlier one fails, so several fields can be marked at once.
		if (TextUtils.isEmpty(password)) {
			error = true;
			handleUIErrorAccountInformation();
			handleUIErrorPassword(getString(R.string.error_empty_password));
		}else if(password.length()<5) {
			error = true;
			errorMsg = getString(R.string.error_short_password);
		}else if(password.length()>16) {
			error = true;
			errorMsg = getString(R.string.error_long_password);
		}

		// The mismatch check runs on its own, so an empty password with an empty confirmation
		// passes here but has already failed the empty check.
		if(!verifiedPassword.equals(password)) {
			error = true;
			handleUIErrorAccountInformation();
            handleUIErrorVerifiedPassword(getString(R.string.error_password_missmatch));
        }

		if(!error) {
			// REQUEST_ID_SIGNUP lets handleRequestFinished tell this result apart, and registering
			// the activity as an observer is what routes that callback here.
			AuthenticateUserOperation authenticationOperation = new AuthenticateUserOperation(REQUEST_ID_SIGNUP , email ,password , name ,birthday , mobileNumber,  this);
			authenticationOperation.addRequsetObserver(this);
			authenticationOperation.execute();
		}else if(errorMsg != null){
			ErrorDialog.showMessageDialog(getString(R.string.attention) , errorMsg, this);
		}

	}

	/**
	 * Called by every inline error: shows the banner and zeroes the title bar margins, which
	 * clearUIErrors later restores from the saved copy.
	 */
	private void handleUIErrorAccountInformation() {
		linearLayoutRegistrationFormErrorNotification.setVisibility(View.VISIBLE);
		MarginLayoutParams mlp = (MarginLayoutParams) relativeLayoutRegistrationFormTitleBackArrow.getLayoutParams();
		mlp.setMargins(0, 0, 0, 0);
	}
	
	/**
	 * Shows the message under the email field, removes that field's margins so the message sits
	 * against it, and swaps in the error background.
	 */
	private void handleUIErrorEmail(String errorMsg) {
		this.textViewRegistrationFormErrorEmail.setVisibility(View.VISIBLE);
		this.textViewRegistrationFormErrorEmail.setText(errorMsg);
		MarginLayoutParams mlp = (MarginLayoutParams) editTextRegistrationFormEmail.getLayoutParams();
		mlp.setMargins(0, 0, 0, 0);
		this.editTextRegistrationFormEmail.setBackgroundResource(R.drawable.registration_error_msg_bg);
	}
	
	private void handleUIErrorPassword(String errorMsg) {
		this.textViewRegistrationFormErrorPassword.setVisibility(View.VISIBLE);
		this.textViewRegistrationFormErrorPassword.setText(errorMsg);
		MarginLayoutParams mlp = (MarginLayoutParams) editTextRegistrationFormPassword.getLayoutParams();
		mlp.setMargins(0, 0, 0, 0);
		this.editTextRegistrationFormPassword.setBackgroundResource(R.drawable.registration_error_msg_bg);
	}

    private void handleUIErrorVerifiedPassword(String errorMsg) {
        this.textViewRegistrationFormErrorVerifiedPassword.setVisibility(View.VISIBLE);
        this.textViewRegistrationFormErrorVerifiedPassword.setText(errorMsg);
        MarginLayoutParams mlp = (MarginLayoutParams) editTextRegistrationFormVerifyPassword.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        this.editTextRegistrationFormVerifyPassword.setBackgroundResource(R.drawable.registration_error_msg_bg);
    }


    @Override
	public void handleRequestFinished (Object requestId , Throwable error, Object resulObject) {
		// The base class handles the result first; this method then adds navigation and event
		// logging for the sign-up request only.
		super.handleRequestFinished(requestId, error, resulObject) ;

		// On success the next registration screen opens and this activity finishes, so going back
		// does not return to the filled form.
		if((Integer)requestId == REQUEST_ID_SIGNUP && error == null) {
			startActivity(new Intent(RegistrationActivity.this, RegistrationProfilePictureActivity.class));
			finish();
		}
		// Every sign-up result is logged, failures with the error turned into text by
		// Utilities.errorToString under the "Error" key.
		if((Integer)requestId == REQUEST_ID_SIGNUP) {
			if(error == null) {
				LogManager.logEvent("REGISTER_NEW_USER");
			} else {
				Map<String, String> params = new HashMap<>();
				params.put("Error", Utilities.errorToString(error));
				LogManager.logEvent("REGISTER_NEW_USER_FAILED", params);
			}
		}
	}

	public String getEmail() {
		return this.editTextRegistrationFormEmail.getText().toString();
	}

	public String getPassword() {
		return this.editTextRegistrationFormPassword.getText().toString();
	}

	public String getVerifiedPassword() {
        return this.editTextRegistrationFormVerifyPassword.getText().toString();
    }

	public String getName() {
		return this.editTextRegistrationFormName.getText().toString();
	}

	public Date getBirthday() {
		// Null until the user confirms a date in a picker. The date shown in the field is used, so
		// it survives a new picker or a recreated screen.
		String birthdayStr = this.editTextRegistrationFormBirthday.getText().toString();
		// An empty field or text that does not match the picker format falls through to the
		// picker's stored date.
		if (birthdayStr.length() > 0) {
			try {
				return DatePickerFragment.dateFormater.parse(birthdayStr);
			} catch (ParseException ex) {}
		}
		// This fallback yields null if no picker was ever opened in this activity instance.
		return (birthDatePicker != null)?birthDatePicker.selectedDate: null;
	}

	public String getMobileNumber() {
		return this.editTextRegistrationFormMobile.getText().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the root content view, the same layout whose font was set in doOnCreate.
		unbindDrawables(findViewById(R.id.linearLayoutRegistrationFormContent));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handle Next/Signup button
		switch (actionId & EditorInfo.IME_MASK_ACTION) {
			case EditorInfo.IME_ACTION_DONE:
				doSignup();
				break;

		}
		// Returning false leaves the event unconsumed, so the default Done handling still runs
		// after doSignup.
		return false;
	}

	/**
	 * Both writes and reads the birthday as text through the EditText it is given, so the field
	 * itself holds the chosen date.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * Shared by every picker and by getBirthday, with the default locale fixed when the class
		 * loads; in an English locale a date reads like "05 Mar 1990". Text formatted under one
		 * locale may not parse if the locale's month names differ.
		 */
		private static SimpleDateFormat dateFormater = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		public Date selectedDate;
		public EditText editText;
		public void setEditText(EditText editText) {
			this.editText = editText;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The field text is the only input for the starting date; the fragment keeps no date
			// of its own between instances.
			String currentDateStr = "";
			if (editText != null && editText.getText() != null) {
				currentDateStr = editText.getText().toString();
			}

			// Default to January 1st, twenty years before the current year
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR) - 20;
			int month = 0;
			int day = 1;

			// If parsing succeeds, the dialog opens on the stored date; if it fails, the default
			// computed above is kept.
			if (currentDateStr != null && currentDateStr.length() > 0) {
				try {
					Date currentDate = dateFormater.parse(currentDateStr);
					c.setTimeInMillis(currentDate.getTime());
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
				}catch (ParseException ex) {}
			}

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// clear() zeroes the time fields so the bounds fall at midnight. Months count from
			// zero, so 11 is December and 0 is January: the allowed range is 1 Jan 1930 to 31 Dec
			// 2009.
			Calendar maxDate = Calendar.getInstance();
			maxDate.clear();
			maxDate.set(2009, 11 , 31);

			Calendar minDate = Calendar.getInstance();
			minDate.clear();
			minDate.set(1930, 0 , 1);

			dpDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
			dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

			return dpDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Clearing first makes the stored Date midnight local time rather than the current
			// time of day; it is then formatted into the field so getBirthday can read it back.
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month, day);
			selectedDate = new Date(c.getTimeInMillis());
			if (editText != null) {
				editText.setText(dateFormater.format(selectedDate));
			}
		}
	}

}
