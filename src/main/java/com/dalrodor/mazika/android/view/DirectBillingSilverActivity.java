/*
 * Walks the user through confirming a mobile number by SMS PIN and then subscribing it to the
 * premium bundle handed over in the launching intent. doOnCreate reads the bundle, looks up and
 * wires the views, and opens the enter-number panel prefilled with the number the SIM reports.
 * Three panels (enter number, enter PIN, confirm operation) are switched so that one is visible at
 * a time. Clicks start backend operations whose results come back through handleRequestFinished,
 * matched by request id. telSent carries the number from the SMS request into PIN verification and
 * bundle assignment, and either success opens the home screen. Bundle texts from language
 * properties are shown in WebViews, whose http links open outside the app.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.premium.AssignDirectBundleOperation;
import com.dalrodor.mazika.android.controller.backend.premium.SMSPinVerifyOperation;
import com.dalrodor.mazika.android.controller.backend.premium.SMSRequestVerifyOperation;
import com.dalrodor.mazika.android.controller.managers.CountriesCodesManager;
import com.dalrodor.mazika.android.controller.managers.LangPropertyManager;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class DirectBillingSilverActivity extends MazikaBaseActivity implements View.OnClickListener, RequestObserver {

    /**
     * Ids handed to each backend operation and matched in handleRequestFinished to tell which call
     * finished; they are compared with ==, so the operation must pass back the same Integer object
     * it was given.
     */
    private static final Integer REQUEST_ID_REQ_SMS_PIN = 100;
    private static final Integer REQUEST_ID_PIN_VERIFY = 1001;
    private static final Integer REQUEST_ID_ASSIGN_BUNDLE = 1003;

    AlertDialog alert;
    /**
     * The bundle being bought, read from the "bundleKeyBundle" extra; its price, currency,
     * validity and name fill the panel texts, and it is sent with every backend operation.
     */
    PremiumBundle bundle;
    Button buttonEnterNumber, buttonConfirmNumber, buttonAutoDetectedTelConfirm, buttonConfirmOperationChange;
    TextView textViewEnterNumberBottomSilver, textViewPinChargeSilver, changeMobileNumber;
    TextView textViewEnterPinTopSilver;
    TextView textViewTelToConfirm;

    EditText editTextMobileNumber, editTextPinDialog;
    List<CountriesCodesManager.Country> countryCodes;
    /**
     * The three panels; each show* method makes one of them VISIBLE and the other two GONE.
     */
    View layoutEnterNumber, layoutConfirmMobile, layoutConfirmOperation;
    /**
     * Number passed to the last SMS request; PIN verification, bundle assignment and the PIN panel
     * text all read it, so it must be set before those steps run.
     */
    String telSent;
    Spinner spinnerCountryCode;
    ScrollView scrollViewSilverBilling;
    WebView webViewSilverTopAutoDetected, webViewSilverBottomAutoDetected, webViewEnterPinTopSilver, webViewEnterPinBottomSilver, webViewEnterNumberTopSilver, webViewEnterNumberBottomSilver;

    public DirectBillingSilverActivity() {
        super(R.layout.silver_billing_activity);
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Without extras, bundle stays null; initViewsWithLangProperties then does nothing, but
        // showEnterNumberLayout reads the bundle's price, so this screen needs the extra to be
        // present.
        Bundle bundleIntent = getIntent().getExtras();
        if (bundleIntent != null) {
        	bundle = (PremiumBundle) bundleIntent.getSerializable("bundleKeyBundle");
        }
        // initViews must run before showEnterNumberLayout, because that method writes into the
        // views it looks up.
        initViews();
        // The SIM may report no number (null or empty), in which case the number field is left as
        // it is.
        String telNumber = autoDetectTelNumber();
        showEnterNumberLayout(telNumber);
    }

    private void initViews() {
        buttonEnterNumber = (Button) findViewById(R.id.buttonEnterNumber);
        buttonConfirmNumber = (Button) findViewById(R.id.buttonConfirmNumberPin);
        buttonAutoDetectedTelConfirm = (Button) findViewById(R.id.buttonAutoDetectedTelConfirm);
        buttonConfirmOperationChange = (Button) findViewById(R.id.buttonConfirmOperationChange);
        changeMobileNumber=(TextView)findViewById(R.id.changeMobileNumber);
        textViewTelToConfirm = (TextView) findViewById(R.id.textViewTelToConfirm);
        textViewEnterNumberBottomSilver = (TextView) findViewById(R.id.textViewEnterNumberBottomSilver);
        textViewPinChargeSilver = (TextView) findViewById(R.id.textViewPinChargeSilver);
        textViewEnterPinTopSilver = (TextView) findViewById(R.id.textViewEnterPinTopSilver);
        layoutEnterNumber = findViewById(R.id.layoutEnterNumber);
        layoutConfirmMobile = findViewById(R.id.layoutConfirmMobile);
        layoutConfirmOperation = findViewById(R.id.layoutConfirmOperation);
        editTextMobileNumber = (EditText) findViewById(R.id.editTextMobileNumber);
        editTextPinDialog = (EditText) findViewById(R.id.editTextPinDialog);
        // initSpinner also looks up the WebViews and styles the buttons found above, so it must
        // run after those lookups and before initViewsWithLangProperties loads HTML into the
        // WebViews.
        initSpinner();
        initViewsWithLangProperties();
        buttonEnterNumber.setOnClickListener(this);
        buttonConfirmNumber.setOnClickListener(this);
        buttonAutoDetectedTelConfirm.setOnClickListener(this);
        buttonConfirmOperationChange.setOnClickListener(this);
        changeMobileNumber.setOnClickListener(this);
        // Each watcher disables its button while its field is empty; the setText of a detected
        // number in showEnterNumberLayout also triggers it.
        this.editTextMobileNumber.addTextChangedListener(new InputFieldsTextWatcher(editTextMobileNumber, buttonEnterNumber));
        this.editTextPinDialog.addTextChangedListener(new InputFieldsTextWatcher(editTextPinDialog, buttonConfirmNumber));
    }

    void initSpinner() {
        // The spinner labels are built in list order, so a spinner position is also an index into
        // countryCodes.
        countryCodes = CountriesCodesManager.getInstance().getCountriesList(this);
        String[] arraySpinner = new String[countryCodes.size()];
        // Stays 0 when no entry matches the network country; when several entries match, the last
        // one wins.
        int startIndex = 0;

        // The network ISO code is uppercased below along with each entry's code, so the comparison
        // ignores case; an empty ISO code matches nothing.
        String myCountryCode = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

        for (int i = 0; i < arraySpinner.length; i++) {

            String itrCC = countryCodes.get(i).code.toUpperCase();
            // Label is the uppercased code with the phone code in brackets, e.g. code "de" with
            // phoneCode "49" gives "DE(49)".
            arraySpinner[i] = itrCC + "(" + countryCodes.get(i).phoneCode + ")";
            if (itrCC.toUpperCase().equals(myCountryCode.toUpperCase())) {
                startIndex = i;
            }
        }

        spinnerCountryCode = (Spinner) findViewById(R.id.spinnerCountryCode);
        scrollViewSilverBilling = (ScrollView) findViewById(R.id.scrollViewSilverBilling);

        webViewSilverTopAutoDetected = (WebView) findViewById(R.id.webViewSilverTopAutoDetected);
        webViewSilverBottomAutoDetected = (WebView) findViewById(R.id.webViewSilverBottomAutoDetected);
        webViewEnterNumberTopSilver = (WebView) findViewById(R.id.webViewEnterNumberTopSilver);
        webViewEnterNumberBottomSilver = (WebView) findViewById(R.id.webViewEnterNumberBottomSilver);
        webViewEnterPinTopSilver = (WebView) findViewById(R.id.webViewEnterPinTopSilver);
        webViewEnterPinBottomSilver = (WebView) findViewById(R.id.webViewEnterPinBottomSilver);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCountryCode.setAdapter(adapter);
        spinnerCountryCode.setSelection(startIndex);
        // Only applies when the configured service reports isWind. The text color -1 is opaque
        // white as an ARGB int; the confirm_pin_code_wind_wind drawable set afterwards replaces
        // the white background on all four buttons, so the buttons keep the white text and that
        // final drawable.
        if (UiEngine.getSystemConfiguration().service != null
                && UiEngine.getSystemConfiguration().service.isWind()) {
            int bgResID = R.drawable.login_register_bg_white;
            int textColor = -1;
            buttonConfirmOperationChange.setBackgroundResource(bgResID);
            buttonConfirmOperationChange.setTextColor(textColor);

            buttonEnterNumber.setBackgroundResource(bgResID);
            buttonEnterNumber.setTextColor(textColor);

            buttonConfirmNumber.setBackgroundResource(bgResID);
            buttonConfirmNumber.setTextColor(textColor);

            buttonAutoDetectedTelConfirm.setBackgroundResource(bgResID);
            buttonAutoDetectedTelConfirm.setTextColor(textColor);

            bgResID = R.drawable.confirm_pin_code_wind_wind;
            buttonConfirmNumber.setBackgroundResource(bgResID);
            buttonAutoDetectedTelConfirm.setBackgroundResource(bgResID);
            buttonConfirmOperationChange.setBackgroundResource(bgResID);
            buttonEnterNumber.setBackgroundResource(bgResID);
        }
    }

   

    private void initViewsWithLangProperties() {
        // With no bundle, all texts and visibilities stay as the layout defines them.
        if (bundle != null) {
            String topPart = LangPropertyManager.getLangPropertyValue("BUNDLE_MOB_VERIF_TOP_DESC",
                    bundle.langProperties);
            String bottomPart = LangPropertyManager.getLangPropertyValue("BUNDLE_MOB_VERIF_BOTTOM_DESC",
                    bundle.langProperties);

            Logger.instance().v("TopPart", topPart, false);
            // The same top text goes into one WebView per panel, so every step shows the same
            // header; textViewTelToConfirm is made visible in both branches.
            if (!Utilities.isNullString(topPart)) {

                handleWebviewSettings(webViewEnterNumberTopSilver);
                handleWebviewSettings(webViewSilverTopAutoDetected);
                handleWebviewSettings(webViewEnterPinTopSilver);

                // Newlines become <br /> because HTML would otherwise collapse them; "</ b>" is
                // rewritten to "</b>" so the bold tag closes.
                topPart = topPart.replaceAll("\n", "<br />").replaceAll("</ b>", "</b>");
                webViewSilverTopAutoDetected.setVisibility(View.VISIBLE);
                textViewTelToConfirm.setVisibility(View.VISIBLE);

                loadHtmlData(webViewSilverTopAutoDetected, topPart);
                loadHtmlData(webViewEnterNumberTopSilver, topPart);
                loadHtmlData(webViewEnterPinTopSilver, topPart);
                
                webViewEnterNumberTopSilver.setVisibility(View.VISIBLE);
                webViewEnterPinTopSilver.setVisibility(View.VISIBLE);

            } else {
                webViewSilverTopAutoDetected.setVisibility(View.GONE);
                webViewEnterNumberTopSilver.setVisibility(View.GONE);
                webViewEnterPinTopSilver.setVisibility(View.GONE);
                textViewTelToConfirm.setVisibility(View.VISIBLE);
                textViewEnterPinTopSilver.setVisibility(View.VISIBLE);
            }

            // When a bottom text exists it replaces the two plain charge TextViews; otherwise
            // those TextViews stay visible with the charge text written by showEnterNumberLayout
            // and showEnterPinLayout.
            if (!Utilities.isNullString(bottomPart)) {

                handleWebviewSettings(webViewEnterNumberBottomSilver);
                handleWebviewSettings(webViewSilverBottomAutoDetected);
                handleWebviewSettings(webViewEnterPinBottomSilver);

                bottomPart = bottomPart.replaceAll("\n", "<br />");

                loadHtmlData(webViewSilverBottomAutoDetected, bottomPart);
                loadHtmlData(webViewEnterNumberBottomSilver, bottomPart);
                loadHtmlData(webViewEnterPinBottomSilver, bottomPart);

                webViewSilverBottomAutoDetected.setVisibility(View.VISIBLE);
                webViewEnterNumberBottomSilver.setVisibility(View.VISIBLE);
                webViewEnterPinBottomSilver.setVisibility(View.VISIBLE);
                textViewEnterNumberBottomSilver.setVisibility(View.GONE);
                textViewPinChargeSilver.setVisibility(View.GONE);
            } else {
                webViewSilverBottomAutoDetected.setVisibility(View.GONE);
                webViewEnterNumberBottomSilver.setVisibility(View.GONE);
                webViewEnterPinBottomSilver.setVisibility(View.GONE);
                textViewEnterNumberBottomSilver.setVisibility(View.VISIBLE);
                textViewPinChargeSilver.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadHtmlData(WebView webView, String html) {
        webView.loadDataWithBaseURL("file:///android_asset/",
                html.contains("<html>") ? html
                        : "<html><meta name=\"viewport\" content=\"width=320, user-scalable=no, target-densitydpi=device-dpi\"/>"
                                + (html.contains("<body>") ? "" : "<body>")
                                + html
                                + (html.contains("</body>") ? "" : "</body>")
                                + "</html>", "text/html", "utf-8", null);
    }

    private void handleWebviewSettings(WebView webView) {
        // A zero ARGB value is fully transparent, so the activity background shows through the
        // WebView.
        webView.setBackgroundColor(0x00000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Each WebView gets its own client, which decides where link clicks go.
        webView.setWebViewClient(new MyWebViewClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    private class MyWebViewClient extends WebViewClient {

        private Context context;

        public MyWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.instance().v("Webview-Reload", "Reload url: " + url, false);
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = url.replaceAll("file:///", "").trim().replaceAll("\"", "").trim();
            Logger.instance().v("Webview-Reload", "Reload url: " + url, false);
            boolean handled = false;
            if (url.startsWith("http")) {
               
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                DirectBillingSilverActivity.this.startActivity(browserIntent);
                handled = true;
            } else {
                // Non-http links fall back to WebViewClient's default handling.
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
           
        }

    }

    /**
     * A null argument keeps whatever is already typed, which is how the change-number links return
     * here without clearing the field.
     */
    private void showEnterNumberLayout(String telNumberDetected) {
        if (!Utilities.isNullString(telNumberDetected)) {
            editTextMobileNumber.setText(telNumberDetected);
        }
        // The charge message takes the formatted price, the currency label and the validity, in
        // that order.
        textViewEnterNumberBottomSilver.setText(String.format(getString( R.string.tele_mobile_dialog_chargeMsg),
                PremiumBundlesManager.BUNDLE_PRICE_FORMATTER.format(bundle.getBundlePrice()),PremiumBundlesManager.getCurrency(bundle.getCurrency(),getBaseContext()),
                bundle.getBundleValidity()));
        layoutEnterNumber.setVisibility(View.VISIBLE);
        layoutConfirmMobile.setVisibility(View.GONE);
        layoutConfirmOperation.setVisibility(View.GONE);
    }

    private void showEnterPinLayout() {
        // The PIN panel text also names the number the PIN was sent to, so telSent must already be
        // set.
        textViewPinChargeSilver.setText(String.format(getString( R.string.tele_msisdn_dialog_msg), telSent,
                PremiumBundlesManager.BUNDLE_PRICE_FORMATTER.format(bundle.getBundlePrice()),
                PremiumBundlesManager.getCurrency(	bundle.getCurrency(),getBaseContext()),
                bundle.getBundleValidity()));
        layoutEnterNumber.setVisibility(View.GONE);
        layoutConfirmMobile.setVisibility(View.VISIBLE);
        layoutConfirmOperation.setVisibility(View.GONE);
    }

    /**
     * Fills the confirmation text with the given number and the bundle charge, then shows the
     * confirm-operation panel.
     */
    private void showConfirmAutoDetectTelLayout(String telNumber) {
        textViewTelToConfirm.setText(String.format(getString( R.string.tele_msisdn_dialog_msg), telNumber,
                PremiumBundlesManager.BUNDLE_PRICE_FORMATTER.format(bundle.getBundlePrice()),PremiumBundlesManager.getCurrency(	bundle.getCurrency(),getBaseContext()),
                bundle.getBundleValidity()));
        layoutEnterNumber.setVisibility(View.GONE);
        layoutConfirmMobile.setVisibility(View.GONE);
        layoutConfirmOperation.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the telephony service is unavailable; getLine1Number itself may also
     * return null or an empty string.
     */
    private String autoDetectTelNumber() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            return tMgr.getLine1Number();
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both change-number controls go back to the enter-number panel; the auto-detected confirm
        // reads the SIM number again at click time and sends it without country formatting, unlike
        // a typed number.
        switch (v.getId()) {
        
        case R.id.changeMobileNumber:
        	showEnterNumberLayout(null);
        	break;
        	
        case R.id.buttonEnterNumber:
            onConfirmMobileNumberPressed();
            break;

        case R.id.buttonConfirmNumberPin:
            verifyPinOperation();
            break;

        case R.id.buttonAutoDetectedTelConfirm:
            String telNumber = autoDetectTelNumber();
            startSMSRequestVerifyOperation(telNumber);
            break;

        case R.id.buttonConfirmOperationChange:
            showEnterNumberLayout(null);
            break;
        }
    }

    private void onConfirmMobileNumberPressed() {
        // check the phone number validity and send pin code

        String phoneCode = countryCodes.get(spinnerCountryCode.getSelectedItemPosition()).phoneCode;
        // The selected spinner position indexes countryCodes directly, because the adapter array
        // was built in the same order.
        String countryIso = countryCodes.get(spinnerCountryCode.getSelectedItemPosition()).code;

        String number = editTextMobileNumber.getText().toString();
        // Null means the field was empty or the library could not parse the text for the chosen
        // country.
        String formattedNumber = formatNumber(number, countryIso);

        if (!Utilities.isNullString(formattedNumber)) {
            // The E.164 form carries a leading '+', which is dropped before sending, so "+4912345"
            // is sent as "4912345".
            if (formattedNumber.startsWith("+")) {
                formattedNumber = formattedNumber.substring(1);
            }
            startSMSRequestVerifyOperation(formattedNumber);
            Logger.instance().v("Telephone", formattedNumber, false);
        } else {
            // Invalid number
          editTextMobileNumber.setError(getString(R.string.invalid_mobile));
        }
    }

    /**
     * Parses the text against the selected region and renders it in E.164. A number typed with its
     * own leading '+' keeps its country code regardless of the region. Parsing does not check that
     * the number is valid for the region, so any text the library can parse passes; a parse
     * failure is printed to stderr and yields null.
     */
    private String formatNumber(String number, String countryIso) {
        if (!Utilities.isNullString(number)) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            Phonenumber.PhoneNumber phoneNumberParsed;
            try {
                // The region code is uppercased to match the library's uppercase region codes.
                phoneNumberParsed = phoneUtil.parse(number, countryIso.toUpperCase());

                String formattedNumber = phoneUtil.format(phoneNumberParsed, PhoneNumberUtil.PhoneNumberFormat.E164);
                return formattedNumber;
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }
        return null;
    }

    private void startSMSRequestVerifyOperation(String tel) {
        // Stored before the request so the later PIN and assignment steps use the same number that
        // received the SMS.
        telSent = tel;
        SMSRequestVerifyOperation operation = new SMSRequestVerifyOperation(bundle, tel, REQUEST_ID_REQ_SMS_PIN, true,
                this);
        // Registering this activity routes the result to handleRequestFinished with
        // REQUEST_ID_REQ_SMS_PIN.
        operation.addRequsetObserver(this);
        operation.execute();
    }

    private void verifyPinOperation() {
        // An empty PIN only shows a field error and sends nothing.
        if (editTextPinDialog.getText().length() > 0) {
            String code = editTextPinDialog.getText().toString();
            SMSPinVerifyOperation operation = new SMSPinVerifyOperation(telSent, code, bundle, REQUEST_ID_PIN_VERIFY,
                    true, this);
            operation.addRequsetObserver(this);
            operation.execute();
        } else {
            //Error when pin code field is empty
            editTextPinDialog.setError(getString(R.string.invalid_pin));
        }
    }

    private void assignBundle() {
        // Assigns the bundle to telSent directly; its result arrives with
        // REQUEST_ID_ASSIGN_BUNDLE.
        AssignDirectBundleOperation operation = new AssignDirectBundleOperation(null, telSent, true, bundle,
                REQUEST_ID_ASSIGN_BUNDLE, false, this);
        operation.addRequsetObserver(this);
        operation.execute();
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        // The base class handles the result first; failures and null results get no further
        // handling here.
        super.handleRequestFinished(requestId, error, resulObject);
        if (error == null && resulObject != null && requestId == REQUEST_ID_REQ_SMS_PIN) {

            // The "STATUS_MOBILE_VERIF_SUCCESS" result skips the PIN step and goes straight to
            // assignment; any other non-null result announces the sent PIN and shows the PIN
            // panel.
            if (resulObject.equals("STATUS_MOBILE_VERIF_SUCCESS")) {
                // starting assign bundle
                assignBundle();
            } else {
                Utilities.showToastMsg(this, getString(R.string.pin_code_sent), Toast.LENGTH_LONG);
                showEnterPinLayout();
            }
        } else if (error == null && resulObject != null
                && (requestId == REQUEST_ID_PIN_VERIFY ||requestId == REQUEST_ID_ASSIGN_BUNDLE)) {
        	//Toast here
            Utilities.showToastMsg("Your telephon is verified and subscribed to " + bundle.getName(), Toast.LENGTH_SHORT);
			// NEW_TASK with CLEAR_TASK clears the existing back stack, so Back from the home
			// screen cannot return to this billing flow.
			Intent startHomeActivity = new Intent(this,HomeActivity.class);
			startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(startHomeActivity);
			finish();
        }
    }
    
    /**
     * Enables a button only while its field has text; the fields are stored as View and cast, so
     * the caller must pass an EditText and a Button.
     */
    private class InputFieldsTextWatcher implements TextWatcher {

        private View editText;
        private View button;

        private InputFieldsTextWatcher(View editText, View button) {
            this.editText = editText;
            this.button = button;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only an empty string disables the button; whitespace counts as text.
            if (((EditText)editText).getText().toString().isEmpty()) {
                ((Button)button).setEnabled(false);
            } else {
                ((Button)button).setEnabled(true);
            }
        }
    }
}
