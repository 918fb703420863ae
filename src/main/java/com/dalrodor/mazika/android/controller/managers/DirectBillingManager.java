/*
 * Drives a phone-number verification flow through a chain of dialogs: a number-confirm dialog, a
 * number-entry dialog that sends an SMS PIN request, and a PIN-entry dialog that submits the
 * number and PIN for verification. Each show method builds a new dialog and stores it in the
 * shared alert field, and the click handlers dismiss through that field, so they always close the
 * dialog shown last. The number typed in the entry dialog is kept in telephoneNumberVerif for the
 * later PIN step. Confirm buttons in the two input dialogs stay disabled while their field is
 * empty.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.premium.SMSPinVerifyOperation;
import com.dalrodor.mazika.android.controller.backend.premium.SMSRequestVerifyOperation;

public class DirectBillingManager {

	/**
	 * Reset to null and then reassigned by every show method; handlers read it when clicked, so
	 * they act on whichever dialog was created most recently.
	 */
	AlertDialog alert = null;
	// Activity from which the dialog is shown
	Activity activity;
	
	/**
	 * Set only when the entry dialog's confirm is pressed; if the PIN dialog is reached straight
	 * from the confirm dialog, it still holds null or an older number.
	 */
	String telephoneNumberVerif = null;
	
	public DirectBillingManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Confirm leads to PIN entry, change number leads to the entry dialog, and cancel only closes.
	 */
	public void shwoMSISDNConfirmDialog() {
		alert = null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_tele_confirm_msisdn, null);
		dialog.setView(dialogLayout);
		dialog.setCancelable(true);

		Button confirm = (Button) dialogLayout.findViewById(R.id.dialog_tele_confirm_msisdn_confirm);
		Button cancel = (Button) dialogLayout.findViewById(R.id.dialog_tele_confirm_msisdn_cancel);
		Button changeNumber = (Button) dialogLayout.findViewById(R.id.dialog_tele_confirm_msisdn_changeNumber);
		TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.dialog_title);
		
		dialogTitle.setText(activity.getString(R.string.tele_msisdn_dialog_title));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				shwoConfirmMobileNumberDialog();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		changeNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				shwoMSISDNEntryDialog();
			}
		});
		
		// Must be assigned before any click, since the listeners above dismiss through this field.
		alert = dialog.create();
		alert.show();
	}

	public void shwoMSISDNEntryDialog()
	{
		alert = null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_tele_entry_msisdn, null);
		dialog.setView(dialogLayout);
		dialog.setCancelable(true);
		
		final Button confirm = (Button) dialogLayout.findViewById(R.id.dialog_tele_confirm_msisdn_confirm);
		// Starts disabled because the field is empty; the watcher below enables it once text is
		// typed.
		confirm.setEnabled(false);
		TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.dialog_title);
		
		final EditText edt_mobileNumber = (EditText)dialogLayout.findViewById(R.id.edt_mobileNumber);
		edt_mobileNumber.addTextChangedListener(new InputFieldsTextWatcher(edt_mobileNumber, confirm));
		
		dialogTitle.setText(activity.getString(R.string.tele_mobile_dialog_title));
		confirm.setText(activity.getString(R.string.tele_mobile_dialog_sendPinCode));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telephoneNumberVerif = edt_mobileNumber.getText().toString();
				// The PIN dialog is opened right after execute returns, using the number just
				// stored.
				SMSRequestVerifyOperation operation = new SMSRequestVerifyOperation(null, telephoneNumberVerif, 0, true, activity);
				operation.execute();
				alert.dismiss();
				shwoConfirmMobileNumberDialog();
			}
		});
		
		alert = dialog.create();
		alert.show();
	}
	
	private void shwoConfirmMobileNumberDialog() {
		alert = null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_tele_pin_entry, null);

		TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.dialog_title);
		TextView changeMobileNumber = (TextView) dialogLayout.findViewById(R.id.changeMobileNumber);
		dialogTitle.setText(activity.getString(R.string.tele_pin_dialog_title));
		dialog.setView(dialogLayout);
		dialog.setCancelable(true);

		final Button confirm = (Button) dialogLayout.findViewById(R.id.dialog_tele_confirm_msisdn_confirm);
		confirm.setEnabled(false);

		final EditText edt_PinNum = (EditText) dialogLayout.findViewById(R.id.edt_pinDialog);
		edt_PinNum.addTextChangedListener(new InputFieldsTextWatcher(edt_PinNum, confirm));

		confirm.setText(activity.getString(R.string.tele_pin_dialog_confirmMobile));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pinCode = edt_PinNum.getText().toString();
				// Pairs the number stored by the entry step with the typed PIN.
				SMSPinVerifyOperation operation = new SMSPinVerifyOperation(telephoneNumberVerif, pinCode, null, 1, true, activity);
				operation.execute();
				alert.dismiss();
			}
		});
		
		// Lets the user go back and enter a different number, which also replaces the stored one.
		changeMobileNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				shwoMSISDNEntryDialog();
			}
		});

		alert = dialog.create();
		alert.show();
	}
	
	/**
	 * Ties one button's enabled state to whether one text field is empty; the casts require the
	 * first view to be an EditText and the second a Button.
	 */
	private class InputFieldsTextWatcher implements TextWatcher {

	    private View button ;
	    private View editText ;

	    private InputFieldsTextWatcher(View editText, View button ) {
	        this.editText = editText;
	        this.button = button ;
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void afterTextChanged(Editable editable) {
	        // Reads the field's current text, so deleting "12" down to "" disables the button and
	        // typing any character enables it again.
	        if( ((EditText)editText).getText().toString().isEmpty() )
	            ((Button)button).setEnabled(false);
	        else
	            ((Button)button).setEnabled(true);
	    }
	}
}
