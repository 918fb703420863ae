/*
 * Shows the signed-in user's profile from UserManager and lets them edit the name, birth date,
 * mobile number and picture, turn the social feed on or off, and browse friends' playlists.
 * doOnCreate binds the views and calls handleUiOnOpen to fill them; editClick and cancelClick move
 * between view and edit mode, and the editClick flag tracks which mode is on. saveClick and
 * doSwitchSocialFeed start UpdateProfileOperation, and the friend and playlist operations are
 * started from listeners. Every operation reports back through handleRequestFinished, which
 * chooses what to do by the request id. onActivityResult turns a picked image into
 * selectedPicture, which the next save uploads.
 */
package com.dalrodor.mazika.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.ProfileOperations.UpdateProfileOperation;
import com.dalrodor.mazika.android.controller.backend.SignupProfilePictureOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.ListFriendPlaylistsOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.GetFriendsOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Friend;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.view.Adapters.FriendAdapter;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.Utilities;

/**
 * The date formatters below set no locale, or use the device locale, so the pattern letters print
 * and parse in that locale. The birthday field is written and read with the same "dd MMM yyyy"
 * pattern.
 */
@SuppressLint("SimpleDateFormat")
public class ProfileActivity extends MazikaBaseActivity implements
		View.OnClickListener, RequestObserver {

	// Edit data
	EditText	editTextProfileMobileNum;
	EditText	editTextProfileBirthday;
	EditText	editTextProfileName;
	public static final String SET_CHANGE_PASSWORD = "SET_CHANGE_PASSWORD";
	LinearLayout linearLayoutProfileLangugae, linearLayoutProfileEmail,
			linearLayoutProfilePassword, linearlayoutProfileSocialFeed,
			linearLayoutProfileUserInfo;
	ScrollView scrollViewProfileSettings;
	RadioButton radioButtonProfileFriends, radioButtonProfileSettings;
	RadioGroup radioGroupProfileOptions;
	ListView listViewProfileFriends;
	User user;
	File mTempFile;
	ImageView imageViewProfileBack, imageViewProfileImage,
			imageViewProfileSocialOnHider, imageViewProfileSocialOffHider,
			imageViewProfileLangEnHider, imageViewProfileLangArHider;
	TextView textViewProfileChangeImage, textViewProfileName,
			textViewProfileEmail, textViewProfileEdit, textViewProfileBirthDate,
			textViewProfileMobileNum, textViewProfileSetPassword,
			textViewProfileMembership, textViewProfileCancel,
			textViewProfileSave;
	/**
	 * True only while edit mode is on. The change-picture listener acts only when this is set, and
	 * saveClick sets it back to true when it rejects the mobile number, so the screen stays
	 * editable.
	 */
	boolean editClick;
	RegistrationActivity.DatePickerFragment birthDatePicker;
	RelativeLayout relativeLayoutProfileTopHeader,
			relativeLayoutProfileLanguageSwitch, relativeLayoutProfileSocialFeed;
	FriendAdapter friendAdapter;
	/**
	 * imageHeight and imageWidth are refreshed on every pre-draw pass of the profile image.
	 * profileHeaderPositionCoordinates is created as a two-element array in doOnCreate.
	 */
	int screenHeight, imageHeight, imageWidth,
			profileHeaderPositionCoordinates[];
	ImageConfiguration userImageConfiguration;
	/**
	 * Saved by onClick when a friend row is tapped, then read when the playlists arrive, so it
	 * travels with the asynchronous result.
	 */
	String friendName = "";

	boolean stopScrollParent = false, stopScrollChild = true;
	int srollingAcceptedError = 10;

	SimpleDateFormat SDF_DATE;
	SimpleDateFormat SDF_YEAR_ONLY = new SimpleDateFormat("yyyy", Locale.US);
	SimpleDateFormat SDF_MONTH_ONLY = new SimpleDateFormat("MM", Locale.US);
	SimpleDateFormat SDF_MONTH_YEAR_ONLY = new SimpleDateFormat("yyyy-MM");
	SimpleDateFormat SDF_DAY_MONTH_YEAR = new SimpleDateFormat("dd-MM-yyyy");
	SimpleDateFormat SDF_DAY_MONTH_YEAR_PARSER = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
	SimpleDateFormat SDF_DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

	/**
	 * Request codes for startActivityForResult. onActivityResult handles both codes with the same
	 * branch.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 1,
			ACTIVITY_SELECT_CAMERA = 2;

	public static final String UPLOAD_PROFILE_PICTURE_REQUEST_ID = "change_profile_picture";
	/**
	 * Image file chosen in edit mode. saveClick uploads it when it is non-null, and cancelClick
	 * clears it so a cancelled edit does not upload it later.
	 */
	private File selectedPicture;
	private File mCameraImageFile;

	public ProfileActivity() {
		super(R.layout.profile, true, true);
	}

	@Override
	protected void doOnCreate(Bundle arg0) {
	
		// This view is also the root passed to unbindDrawables in onDestroy.
		View mainContentView = findViewById(R.id.viewProfileMainContent);

		mainContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), UiEngine.Bitmaps.APP_BACKGROUND));

		relativeLayoutProfileTopHeader = (RelativeLayout) findViewById(R.id.relativeLayoutProfileTopHeader);
		relativeLayoutProfileLanguageSwitch = (RelativeLayout) findViewById(R.id.relativeLayoutProfileLanguageSwitch);
		relativeLayoutProfileSocialFeed = (RelativeLayout) findViewById(R.id.relativeLayoutProfileSocialFeed);
		linearLayoutProfileUserInfo = (LinearLayout) findViewById(R.id.linearLayoutProfileUserInfo);
		linearLayoutProfileEmail = (LinearLayout) findViewById(R.id.linearLayoutProfileEmail);
		linearlayoutProfileSocialFeed = (LinearLayout) findViewById(R.id.linearlayoutProfileSocialFeed);
		linearLayoutProfileLangugae = (LinearLayout) findViewById(R.id.linearLayoutProfileLangugae);
		linearLayoutProfilePassword = (LinearLayout) findViewById(R.id.linearLayoutProfilePassword);
		scrollViewProfileSettings = (ScrollView) findViewById(R.id.scrollViewProfileSettings);
		radioButtonProfileFriends = (RadioButton) findViewById(R.id.radioButtonProfileFriends);
		radioButtonProfileSettings = (RadioButton) findViewById(R.id.radioButtonProfileSettings);
		radioGroupProfileOptions = (RadioGroup) findViewById(R.id.radioGroupProfileOptions);
		listViewProfileFriends = (ListView) findViewById(R.id.listViewProfileFriends);
		imageViewProfileBack = (ImageView) findViewById(R.id.imageViewProfileBack);
		imageViewProfileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
		imageViewProfileSocialOnHider = (ImageView) findViewById(R.id.imageViewProfileSocialOnHider);
		imageViewProfileSocialOffHider = (ImageView) findViewById(R.id.imageViewProfileSocialOffHider);
		imageViewProfileLangEnHider = (ImageView) findViewById(R.id.imageViewProfileLangEnHider);
		imageViewProfileLangArHider = (ImageView) findViewById(R.id.imageViewProfileLangArHider);
		textViewProfileChangeImage = (TextView) findViewById(R.id.textViewProfileChangeImage);

		textViewProfileName = (TextView) findViewById(R.id.textViewProfileName);
		textViewProfileEmail = (TextView) findViewById(R.id.textViewProfileEmail);
		textViewProfileEdit = (TextView) findViewById(R.id.textViewProfileEdit);
		textViewProfileBirthDate = (TextView) findViewById(R.id.textViewProfileBirthDate);
		textViewProfileMobileNum = (TextView) findViewById(R.id.textViewProfileMobileNum);
		textViewProfileSetPassword = (TextView) findViewById(R.id.textViewProfileSetPassword);
		textViewProfileMembership = (TextView) findViewById(R.id.textViewProfileMembership);
		textViewProfileCancel = (TextView) findViewById(R.id.textViewProfileCancel);
		textViewProfileSave = (TextView) findViewById(R.id.textViewProfileSave);
		editTextProfileMobileNum = (EditText) findViewById(R.id.editTextProfileMobileNum);
		editTextProfileBirthday = (EditText) findViewById(R.id.editTextProfileBirthday);
		editTextProfileName = (EditText) findViewById(R.id.editTextProfileName);

		// An empty footer with a minimum height from a dimension resource adds blank space below
		// the last friend row. Because it is added as not selectable, tapping it does nothing.
		LinearLayout btnAddMore = new LinearLayout(this);
		btnAddMore.setMinimumHeight((int) getResources().getDimension(
				R.dimen.base_activity_emppty_space_height));
		listViewProfileFriends.addFooterView(btnAddMore, null, false);
		listViewProfileFriends.setFooterDividersEnabled(false);

		// Cached here for the image load below. handleUiOnOpen reads the account again and
		// replaces this reference.
		user = UserManager.getInstance().getUserAccount();

		profileHeaderPositionCoordinates = new int[2];

		friendAdapter = new FriendAdapter(this, this);

		// Loads the user's picture at the square size from the profile_user_img_width_height
		// resource, with a placeholder drawable shown until it arrives.
		userImageConfiguration = new ImageConfiguration(false, true,
				(int) getResources().getDimension(
						R.dimen.profile_user_img_width_height),
				(int) getResources().getDimension(
						R.dimen.profile_user_img_width_height), this,
				R.drawable.place_holder);
		getImageFetcher().loadUserImage(user, imageViewProfileImage,
				userImageConfiguration);
		// make the title scrolling
		textViewProfileName.setSelected(true);
		textViewProfileEmail.setSelected(true);

		// The formatters are ready before handleUiOnOpen so the birth date and membership text can
		// be formatted on first display.
		SDF_DATE = new SimpleDateFormat("dd-MM-yyyy  hh:mm a", Locale.US);
		// With no key listener the birthday field cannot be typed into. The DatePickerFragment
		// opened by its click listener is the only way to fill it.
		editTextProfileBirthday.setKeyListener(null);

		// Runs before the listeners are attached, so the screen first appears in view mode with
		// every edit control hidden.
		handleUiOnOpen();

		final ViewTreeObserver vto = imageViewProfileImage
				.getViewTreeObserver();
		// Records the measured size of the profile image on every pre-draw. Returning true lets
		// each draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imageHeight = imageViewProfileImage.getMeasuredHeight();
				imageWidth = imageViewProfileImage.getMeasuredWidth();

				return true;
			}
		});
		handleButtonsEvents();

	}

	/**
	 * Resets the screen to view mode and fills it from the current account. Null values show as
	 * empty text. It is called on create and again after every successful profile update.
	 */
	private void handleUiOnOpen() {

		user = UserManager.getInstance().getUserAccount();

		textViewProfileChangeImage.setVisibility(View.GONE);
		editTextProfileName.setVisibility(View.GONE);
		editTextProfileBirthday.setVisibility(View.GONE);
		editTextProfileMobileNum.setVisibility(View.GONE);
		textViewProfileSave.setVisibility(View.GONE);
		textViewProfileCancel.setVisibility(View.GONE);

		textViewProfileEmail.setText(user.getEmail() != null ? user.getEmail()
				: "");

		textViewProfileName.setText(user.getName() != null ? user.getName()
				: "");

		textViewProfileBirthDate
				.setText(user.getBirthDate() != null ? SDF_DAY_MONTH_YEAR_PARSER
						.format(user.getBirthDate()) : "");

		// A mobile number that contains the text "null" anywhere is shown as empty, the same as a
		// missing number.
		textViewProfileMobileNum.setText(user.getMobileNumber() != null
				&& !user.getMobileNumber().contains("null") ? user
				.getMobileNumber() : "");
		
		// The link reads change password or set password depending on whether the account already
		// has one, and is underlined through an HTML u tag.
		textViewProfileSetPassword.setText(user.getHasPassword() ? Html
				.fromHtml("<u>"
				+ getResources().getString(R.string.profile_change_password)
				+ "</u>") : Html.fromHtml("<u>"
				+ getResources().getString(R.string.profile_set_password)
				+ "</u>"));

		textViewProfileMembership.setText(getResources().getString(
				R.string.profile_member_since)
				+ " " + handleMembershipDate(user.getSubscriptionDate()));

		// Only one of the two hider images is visible at a time, and which one depends on the
		// social feed flag. doSwitchSocialFeed flips that flag, and the update result calls this
		// method again to redraw them.
		if (user.getSocialFeed()) {
			imageViewProfileSocialOnHider.setVisibility(View.VISIBLE);
			imageViewProfileSocialOffHider.setVisibility(View.GONE);

		} else {
			imageViewProfileSocialOffHider.setVisibility(View.VISIBLE);
			imageViewProfileSocialOnHider.setVisibility(View.GONE);
		}

		if (UiEngine.isCurrentLanguageRTL(this)) {
			imageViewProfileLangEnHider.setVisibility(View.GONE);
			imageViewProfileLangArHider.setVisibility(View.VISIBLE);
		} else {
			imageViewProfileLangEnHider.setVisibility(View.VISIBLE);
			imageViewProfileLangArHider.setVisibility(View.GONE);
		}

		// The Friends/Settings switch is shown only for accounts connected to Facebook.
		// cancelClick applies the same rule when it leaves edit mode.
		if (user.getIsFacebookConnected()) {
			radioGroupProfileOptions.setVisibility(View.VISIBLE);
		} else {
			radioGroupProfileOptions.setVisibility(View.GONE);
		}

	}

	/**
	 * Gives a shorter date the closer the membership date is to the current one. A date in another
	 * year gives just its four-digit year, a date in the current year but another month gives
	 * year-month, and a date in the current month gives the full day-month-year. A null date or
	 * any error returns the fixed default year string.
	 */
	private String handleMembershipDate(Date date) {

		String membershipString = "2013";
		if (date != null) {
			try {
				membershipString = SDF_DAY_MONTH_YEAR.format(date);
				// Calendar.MONTH counts from zero, so the month comparison below adds one to match
				// the "MM" text, which counts from 1.
				if (Integer.parseInt(SDF_YEAR_ONLY.format(date)) != Calendar
						.getInstance().get(Calendar.YEAR)) {
					// another year
					membershipString = SDF_YEAR_ONLY.format(date);
				} else if (Integer.parseInt(SDF_MONTH_ONLY.format(date)) != Calendar
						.getInstance().get(Calendar.MONTH) + 1) {
					membershipString = SDF_MONTH_YEAR_ONLY.format(date);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				membershipString = "2013";
			}
		}
		return membershipString;
	}

	/**
	 * Switches to edit mode by swapping each label for its EditText and hiding the sections that
	 * cannot be edited. The inputs start from the current account, and a mobile number equal to
	 * "null", ignoring case, is left blank.
	 */
	private void editClick() {
		editClick = true;
		// Change buttons appearance
		textViewProfileChangeImage.setVisibility(View.VISIBLE);
		imageViewProfileBack.setVisibility(View.GONE);
		textViewProfileEdit.setVisibility(View.GONE);
		textViewProfileCancel.setVisibility(View.VISIBLE);
		textViewProfileSave.setVisibility(View.VISIBLE);
		// Change Name part
		textViewProfileName.setVisibility(View.GONE);
		editTextProfileName.setVisibility(View.VISIBLE);
		// Change Birth date part
		textViewProfileBirthDate.setVisibility(View.GONE);
		editTextProfileBirthday.setVisibility(View.VISIBLE);
		// Change Mobile number part
		textViewProfileMobileNum.setVisibility(View.GONE);
		editTextProfileMobileNum.setVisibility(View.VISIBLE);
		// Hide the not editable areas
		linearLayoutProfileEmail.setVisibility(View.GONE);
		radioGroupProfileOptions.setVisibility(View.GONE);
		linearLayoutProfileLangugae.setVisibility(View.GONE);
		linearlayoutProfileSocialFeed.setVisibility(View.GONE);
		linearLayoutProfilePassword.setVisibility(View.GONE);
		if (user.getMobileNumber() != null
				&& user.getMobileNumber().length() > 0
				&& !user.getMobileNumber().equalsIgnoreCase("null")) {
			editTextProfileMobileNum.setText(user.getMobileNumber());
		}
		if (user.getBirthDate() != null) {
			// Uses the static dateFormater, which has the same pattern and locale as
			// SDF_DAY_MONTH_YEAR_PARSER, so saveClick can parse the text back without change.
			editTextProfileBirthday.setText(dateFormater.format(user
					.getBirthDate()));
		}
		if (user.getName() != null && user.getName().length() > 0) {
			editTextProfileName.setText(user.getName());
		}
		// Hides the player icon while editing. saveClick and cancelClick show it again.
		handlePlayerIconVisibility(false);
	}

	/**
	 * Leaves edit mode and throws away unsaved input. It hides the keyboard, restores the
	 * view-mode layout, clears the mobile and birthday inputs and any chosen picture, and reloads
	 * the stored image over the preview. It also runs after each successful update to tidy the
	 * screen.
	 */
	private void cancelClick() {
		user = UserManager.getInstance().getUserAccount();
		editClick = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textViewProfileCancel.getWindowToken(), 0);

		textViewProfileChangeImage.setVisibility(View.GONE);
		imageViewProfileBack.setVisibility(View.VISIBLE);
		textViewProfileEdit.setVisibility(View.VISIBLE);
		textViewProfileCancel.setVisibility(View.GONE);
		textViewProfileSave.setVisibility(View.GONE);

		textViewProfileName.setVisibility(View.VISIBLE);
		editTextProfileName.setVisibility(View.GONE);

		textViewProfileBirthDate.setVisibility(View.VISIBLE);
		editTextProfileBirthday.setVisibility(View.GONE);

		textViewProfileMobileNum.setVisibility(View.VISIBLE);
		editTextProfileMobileNum.setVisibility(View.GONE);

		linearLayoutProfileEmail.setVisibility(View.VISIBLE);
		linearLayoutProfilePassword.setVisibility(View.VISIBLE);
		if (user.getIsFacebookConnected()) {
			radioGroupProfileOptions.setVisibility(View.VISIBLE);
		} else {
			radioGroupProfileOptions.setVisibility(View.GONE);
		}
		linearLayoutProfileLangugae.setVisibility(View.VISIBLE);
		linearlayoutProfileSocialFeed.setVisibility(View.VISIBLE);
		editTextProfileMobileNum.setText("");
		editTextProfileBirthday.setText("");
		selectedPicture = null;
		handlePlayerIconVisibility(true);
		getImageFetcher().loadUserImage(user, imageViewProfileImage,
				userImageConfiguration);
	}

	/**
	 * Copies the edited fields onto the account returned by UserManager and sends it with
	 * UpdateProfileOperation. The result comes back through handleRequestFinished.
	 */
	private void saveClick() {
		editClick = false;

		User tempUser = UserManager.getInstance().getUserAccount();

		// Name
		if (editTextProfileName.getText().toString() != null) {
			tempUser.setName(editTextProfileName.getText().toString());
		}
		// Mobile number
		if (editTextProfileMobileNum.getText().toString() != null
				&& (editTextProfileMobileNum.getText().toString().length() == 0 || editTextProfileMobileNum
						.getText().toString().length() >= 9)) {
			tempUser.setMobileNumber(editTextProfileMobileNum.getText()
					.toString());
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.mobile_number_short),
					Toast.LENGTH_LONG).show();
			editClick = true;
			return;
		}
		// Birth date
		if (editTextProfileBirthday.getText().toString() != null
				&& editTextProfileBirthday.getText().toString().length() > 0) {
			// If the birthday text cannot be parsed, the text itself is shown as a toast and the
			// previous birth date is kept. The rest of the save still goes ahead.
			try {
				Date tempDate = SDF_DAY_MONTH_YEAR_PARSER
						.parse(editTextProfileBirthday.getText().toString());
				tempUser.setBirthdate(tempDate);
			} catch (ParseException e) {
				Toast.makeText(this,
						editTextProfileBirthday.getText().toString(),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		// Upload the new profile picture
		if (selectedPicture != null) {
			SignupProfilePictureOperation profileUploadOperation = new SignupProfilePictureOperation(
					UPLOAD_PROFILE_PICTURE_REQUEST_ID, selectedPicture,
					MazikaApplication.getContext(), this);
			profileUploadOperation.execute();
		}
		// Update then on the server
		UpdateProfileOperation updateProfileOperation = new UpdateProfileOperation(
				REQUEST_ID_UPDATE_PROFILE, true, this, tempUser);
		updateProfileOperation.addRequsetObserver(this);
		updateProfileOperation.execute();
		handlePlayerIconVisibility(true);

	}

	/**
	 * Wires every click listener on the screen. Friend rows use the activity's own onClick,
	 * because the activity is passed to FriendAdapter.
	 */
	private void handleButtonsEvents() {
		textViewProfileChangeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change-picture label is visible only in edit mode, and this check also
				// ignores clicks outside it. The picked image comes back in onActivityResult with
				// ACTIVITY_SELECT_IMAGE.
				if (editClick) {
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
				}
			}
		});

		radioButtonProfileSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting this to zero together with a null listFriends lets the next Friends tap
				// fetch the list.
				checkedRadioButtonId = 0;
				scrollViewProfileSettings.setVisibility(View.VISIBLE);
				listViewProfileFriends.setVisibility(View.GONE);
				textViewProfileEdit.setVisibility(View.VISIBLE);

			}
		});

		imageViewProfileBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		radioButtonProfileFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GetFriendsOperation getFriendsOperation = null;

				scrollViewProfileSettings.setVisibility(View.GONE);
				textViewProfileEdit.setVisibility(View.GONE);

				listViewProfileFriends.setVisibility(View.VISIBLE);

				// Friends are fetched only when switching over from Settings and no list has
				// loaded yet. After one fetch succeeds, later taps show the cached list. If the
				// fetch failed, listFriends stays null and the next Settings-then-Friends switch
				// tries again.
				if (checkedRadioButtonId == 0 && listFriends == null) {
					getFriendsOperation = new GetFriendsOperation(
							REQUEST_ID_GET_FRIENDS, true, ProfileActivity.this);
					getFriendsOperation.addRequsetObserver(ProfileActivity.this);
					getFriendsOperation.execute();
				}
				checkedRadioButtonId = 1;

			}
		});
		editTextProfileBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new picker is made on each tap and writes the chosen date into the read-only
				// birthday field.
				birthDatePicker = new RegistrationActivity.DatePickerFragment();
				birthDatePicker.setEditText(editTextProfileBirthday);
				birthDatePicker.show(getSupportFragmentManager(), "DatePicker");
			}
		});

		textViewProfileEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editClick();
			}
		});

		textViewProfileCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelClick();
			}
		});

		textViewProfileSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveClick();
			}
		});

		relativeLayoutProfileLanguageSwitch
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UiEngine.showLanguageChangeMessageAlert(ProfileActivity.this);

					}
				});
		relativeLayoutProfileSocialFeed
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSwitchSocialFeed();
					}
				});

		// Set or change password listener
		textViewProfileSetPassword
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {				
						Intent i = new Intent(ProfileActivity.this,
								SetPasswordActivity.class);
						startActivity(i);
					}
				});

	}

	/**
	 * Flips the social feed flag on the account object this activity holds, then saves it. The
	 * hider images change only after the update reports back and handleUiOnOpen runs.
	 */
	private void doSwitchSocialFeed() {
		// Switch the user social feed
		User tempUser = user;
		tempUser.setSocialFeed(!user.getSocialFeed());
		// Update then on the server
		UpdateProfileOperation updateProfileOperation = new UpdateProfileOperation(
				REQUEST_ID_UPDATE_PROFILE, true, this, tempUser);
		updateProfileOperation.addRequsetObserver(this);
		updateProfileOperation.execute();
	}

	/**
	 * 0 means Settings was the last tab chosen and 1 means Friends. listFriends stays null until
	 * the first successful friends request.
	 */
	int checkedRadioButtonId = 0;
	List<Friend> listFriends = null;

	/**
	 * Sends each finished operation to its handler by comparing the returned id with the constant
	 * string object that was passed to that operation. A friends result fills the list, a
	 * playlists result opens FriendPlaylistsActivity, and an update result reloads the account and
	 * redraws view mode. Any error is passed to the base class.
	 */
	@Override
	public void handleRequestFinished(Object requestId, Throwable error,
			Object resulObject) {
		if (error == null) {
			if (requestId == REQUEST_ID_GET_FRIENDS && resulObject != null) {

				listFriends = (List<Friend>) resulObject;
				friendAdapter.setListFriends(listFriends);
				friendAdapter.notifyDataSetChanged();
				listViewProfileFriends.setAdapter(friendAdapter);
				listViewProfileFriends.setVisibility(View.VISIBLE);
			} else if (requestId == REQUEST_ID_GET_FRIEND_PLAYLISTS
					&& resulObject != null) {

				List<Playlist> friendPlaylists = (List<Playlist>) resulObject;

				Intent i = new Intent(this, FriendPlaylistsActivity.class);

				i.putExtra(FRIEND_NAME_KEY, friendName);
				// The playlists are passed to the next activity as a Serializable extra, so the
				// list object must be serializable.
				i.putExtra(FRIEND_PLAYLISTS_KEY, (Serializable) friendPlaylists);
				startActivity(i);

			} else if (requestId == REQUEST_ID_UPDATE_PROFILE) {
				user = UserManager.getInstance().getUserAccount();
				// Running cancelClick after the update also leaves edit mode, clears the inputs
				// and reloads the picture. handleUiOnOpen then fills the labels from the account
				// that was just reloaded.
				cancelClick();
				handleUiOnOpen();
			}

		} else {
			super.handleRequestFinished(requestId, error, resulObject);
		}
	}

	/**
	 * These id strings double as request ids and as keys for Intent extras. handleRequestFinished
	 * matches the request ids by reference.
	 */
	public static String REQUEST_ID_GET_FRIENDS = "REQUEST_ID_GET_FRIENDS";
	public static final String REQUEST_ID_GET_FRIEND_PLAYLISTS = "REQUEST_ID_GET_FRIEND_PLAYLISTS";
	public static final String FRIEND_PLAYLISTS_KEY = "friendPlaylists";
	public static final String FRIEND_NAME_KEY = "friendName";

	private static SimpleDateFormat dateFormater = new SimpleDateFormat(
			"dd MMM yyyy", Locale.getDefault());
	public static final String REQUEST_ID_UPDATE_PROFILE = "REQUEST_ID_UPDATE_PROFILE";

	/**
	 * Called when a friend row is tapped. The row must carry the friend id and name as tags. The
	 * name is saved for the Intent, and the playlists request reports to handleRequestFinished.
	 */
	@Override
	public void onClick(View v) {

		String friendId = (String) v.getTag(R.id.profile_activity_friend_tag);
		friendName = (String) v
				.getTag(R.id.profile_activity_friend_name_tag);

		ListFriendPlaylistsOperation listFriendPlaylistsOperation = new ListFriendPlaylistsOperation(
				REQUEST_ID_GET_FRIEND_PLAYLISTS, true, this, friendId);
		listFriendPlaylistsOperation.addRequsetObserver(this);
		listFriendPlaylistsOperation.execute();

	}

	/**
	 * Turns a picked image into selectedPicture and a round preview bitmap. If the content
	 * provider can supply a file path, that file is used. Otherwise a camera bitmap extra points
	 * to mCameraImageFile. Any failure along the way ends in an alert dialog instead of a crash.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap yourSelectedImage = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_SELECT_IMAGE:
			case ACTIVITY_SELECT_CAMERA:
				try {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// Looks up the DATA column of the returned Uri to get a file path. The
						// cursor is closed even when reading the path throws.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);
						String filePath;
						try {
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
						} finally {
						cursor.close();
						}

						selectedPicture = new File(filePath);
					} else if (selectedImage == null
							&& data.getExtras() != null
							&& data.getExtras().get("data") instanceof Bitmap) {
						selectedPicture = mCameraImageFile;
					}

					// A file that exists on disk is decoded at the view's current size. If it is
					// missing, the image is read from the Uri, recompressed to JPEG at quality 40
					// into the app's private files, and that temporary file becomes
					// selectedPicture.
					if (selectedPicture.exists()) {
						// If the file is found on the disk then load the
						// picture from there with its original quality
						yourSelectedImage = RegistrationProfilePictureActivity
								.decodeSampledBitmapFromFile(
										selectedPicture.getAbsolutePath(),
										imageViewProfileImage.getWidth(),
										imageViewProfileImage.getHeight());
					} else {
						// otherwise load it from the cash
						BitmapFactory.Options options = new BitmapFactory.Options();
						InputStream is = getContentResolver().openInputStream(
								data.getData());
						yourSelectedImage = BitmapFactory.decodeStream(is,
								null, options);
						is.close();

						// SET THE IMAGE QUALITY TO 40%
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 40,
								bytes);
						// The temporary file is deleted in onDestroy, so a picture chosen this way
						// must be saved before the activity ends.
						mTempFile = getFileStreamPath(Environment.DIRECTORY_DOCUMENTS
								+ "temp.jpg");
						mTempFile.getParentFile().mkdirs();
						FileOutputStream fo = new FileOutputStream(mTempFile);
						fo.write(bytes.toByteArray());
						fo.close();

						selectedPicture = mTempFile;

					}

					// To Know picture orientation or not?
					ExifInterface exif = new ExifInterface(
							selectedPicture.getAbsolutePath());
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 1);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						yourSelectedImage = RegistrationProfilePictureActivity
								.RotateBitmap(yourSelectedImage, 90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						yourSelectedImage = RegistrationProfilePictureActivity
								.RotateBitmap(yourSelectedImage, 180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						yourSelectedImage = RegistrationProfilePictureActivity
								.RotateBitmap(yourSelectedImage, 270);
						break;
					}

					// The rounded preview is shown only on this screen. The upload sends
					// selectedPicture, not this bitmap.
					yourSelectedImage = Utilities.getRoundedShape(yourSelectedImage,
							imageViewProfileImage.getWidth());

				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							this);
					alertBuilder.setTitle(R.string.attention);
					alertBuilder
							.setMessage("Unexpected error while loading picture.\n"
									+ e.getMessage()
									+ " : "
									+ e.getLocalizedMessage());
					alertBuilder.setNegativeButton(android.R.string.ok, null);
					alertBuilder.show();
				}
			}

			if (yourSelectedImage != null) {
				imageViewProfileImage.setImageBitmap(yourSelectedImage);
				imageViewProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

	}

	/**
	 * Clears the backgrounds and unbinds the drawables under the root view after the base
	 * teardown, then deletes any temporary JPEG made in onActivityResult.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		scrollViewProfileSettings.setBackgroundResource(0);
		relativeLayoutProfileTopHeader.setBackgroundResource(0);
		imageViewProfileBack.setBackgroundResource(0);
		linearLayoutProfileUserInfo.setBackgroundResource(0);
		imageViewProfileImage.setBackgroundResource(0);

		unbindDrawables(findViewById(R.id.viewProfileMainContent));
		if (mTempFile != null) {
			mTempFile.delete();
		}

	}

}
