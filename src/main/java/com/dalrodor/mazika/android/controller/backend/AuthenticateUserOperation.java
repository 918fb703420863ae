/*
 * Authenticates a user by email and password, by social access token, or by signing up, and
 * returns the parsed User after persisting it. Each authentication request is preceded, for one
 * configured service, by an enrichment GET whose redirect Location carries a query parameter "m";
 * that value is stored in detectedMSISDN and then sent back in the header named by
 * enrichmentHeader. doMain then may assign a bundle and log in a second time to refresh the
 * subscription flag, sets the auth token, fetches terms that need accepting, and registers a push
 * id with the server. The enrichment fields are shared state written by doWindEnrichment and read
 * by authenticateUser, so the enrichment step must run first.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.backend.vodafonein.AssignBundleVodafoneInOperation;
import com.dalrodor.mazika.android.controller.managers.LangPropertyManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.TermsAndConditions;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.LangProperty;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.model.vodafone.VodafoneBundle;
import com.dalrodor.mazika.android.view.UiEngine;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserOperation extends MazikaBaseOperation<User> {
    public static boolean isEnrichmentEmailSent = false;

    /**
     * Chooses both the endpoint path in getAuthenticationUrl and the body builder in
     * getRequestJSONObject, and is stored on the returned user.
     */
    public enum AuthenticationMethod {
        SIGN_IN, SIGN_IN_FACEBOOK, SIGN_UP
    }

    //==============================================================================================

    AuthenticationMethod authenticationMethod;
    /**
     * Which of these fields are filled depends on the constructor used; getRequestJSONObject reads
     * only the ones that match authenticationMethod.
     */
    String email;
    String password; //Password is saved in user model
    String facebookAccessToken;
    String name;
    Date birthday;
    String mobileNumber;

    /**
     * One formatter per operation; Locale.US keeps the digits ASCII whatever the device locale is.
     */
    SimpleDateFormat SDF_DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Left null until onPreExecute runs.
     */
    Handler handler = null;

    //-----------------------------------Wind Tech---------------------------------------

    // Location header returned by the enrichment request
    String detectedMSISDNLocation = "";

    /**
     * Value of the "m" parameter from the Location header; while empty, authenticateUser adds no
     * enrichment header.
     */
    String detectedMSISDN = "";
    /**
     * name of header to send the MSISDN in
     */
    String enrichmentHeader;

    //-----------------------------------/Wind Tech---------------------------------------

    //==============================================================================================

    private AuthenticateUserOperation(int reqID, Activity ctx, AuthenticationMethod authMethod, boolean showLoadingDialog) {
        // Every public constructor funnels through here, so authenticationMethod is always set
        // before doMain runs.
        super(reqID, showLoadingDialog, ctx);
        this.authenticationMethod = authMethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built here rather than at field initialisation, so it binds to the Looper of the thread
        // that calls onPreExecute.
        handler = new Handler();
    }

    public AuthenticateUserOperation(String email, String password, Activity activity) {
        // Convenience form using request id 0 and no loading dialog.
        this(0, email, password, activity, false);
    }

    public AuthenticateUserOperation(int requestID, String email, String password, Activity activity, boolean isShowLoadingDlg) {
        this(requestID, activity, AuthenticationMethod.SIGN_IN, isShowLoadingDlg);
        this.email = email;
        this.password = password;
    }

    public AuthenticateUserOperation(int requestID, String facebookAccessToken, Activity activity, boolean isShowLoadingDlg) {
        this(requestID, activity, AuthenticationMethod.SIGN_IN_FACEBOOK, isShowLoadingDlg);
        // email and password stay null on this path; the request body is built only from the
        // token.
        this.facebookAccessToken = facebookAccessToken;
    }

    public AuthenticateUserOperation(int requestID, String email, String password, String name, Date birthday, String mobileNumber, Activity activity) {
        this(requestID, activity, AuthenticationMethod.SIGN_UP, true); //always show loading dialog on sign up
        this.email = email;
        this.password = password;
        this.name = name;
        this.birthday = birthday;
        this.mobileNumber = mobileNumber;
    }

    //==============================================================================================

    @Override
    public User doMain() throws Exception {
        // Runs enrichment and the authentication POST; any failure throws out of doMain before
        // anything is saved.
        User usr = authenticateUser();

        usr.setLoginType(authenticationMethod);
        // Only a non-empty token replaces what the parsed user already holds.
        if (facebookAccessToken != null && !Utilities.isNullString(facebookAccessToken))
            usr.setFbAccessToken(facebookAccessToken);
        // store user password after logged in
        if ((AuthenticationMethod.SIGN_IN.equals(authenticationMethod) ||
                AuthenticationMethod.SIGN_UP.equals(authenticationMethod)) &&
                password != null)
            usr.setPassword(password);
        // Saved before the bundle block, whose failures are swallowed, so the logged-in account
        // persists whatever happens there.
        UserManager.getInstance().saveUserAccount(usr);

        //===========================================================================================
        //VODAEG
        try {
            VodafoneBundle vodafoneBundle = VodafoneInEgManager.getInstance().getVodafoneBundle();
            // Daily and monthly tariffs always trigger assignment; pay-as-you-go does so only when
            // the user has no premium package or its bundle is not a PAYG bundle. Example: a PAYG
            // tariff with a package whose bundle isPAYGBundle accepts skips the whole block.
            if (vodafoneBundle != null && (vodafoneBundle.getVodaTerrifType() == VodaTerrifType.TERRIF_DAILY ||
                    vodafoneBundle.getVodaTerrifType() == VodaTerrifType.TERRIF_MONTHLY ||
                    (vodafoneBundle.getVodaTerrifType() == VodaTerrifType.TERRIF_PAY_AS_GO && (usr.getPremiumPackage() == null || !VodafoneInEgManager.getInstance().isPAYGBundle(usr.getPremiumPackage().getBundle()))))) {
                // Run synchronously through doMain on the current worker thread, not as a
                // separately executed operation, so its result is available on the next line.
                AssignBundleVodafoneInOperation assignBundleVodafoneInOperation = new AssignBundleVodafoneInOperation(vodafoneBundle.getVodaTerrifType(), vodafoneBundle.getNextRenewDate(), 0, false, context);
                PremiumPackage pkPackage = assignBundleVodafoneInOperation.doMain();
				// Replaces whatever package the login response gave with the one just assigned.
				usr.setPremiumPackage(pkPackage);
                // For daily and monthly tariffs a second authentication is needed to read the
                // subscription flag as the server sees it after assignment; PAYG skips it.
                if( vodafoneBundle.getVodaTerrifType() != VodaTerrifType.TERRIF_PAY_AS_GO ) {
                    // the account exists now: a second sign-up would be refused, so log in again
                    if (AuthenticationMethod.SIGN_UP.equals(authenticationMethod))
                        authenticationMethod = AuthenticationMethod.SIGN_IN;
                    // This call repeats the enrichment request as well; only
                    // isSubscriptionRequired is copied, the rest of usr stays as first parsed.
                    User dup_usr = authenticateUser();
                    usr.setSubscriptionRequired(dup_usr.isSubscriptionRequired());
                }
                // Persists the new package and, for non-PAYG tariffs, the refreshed flag.
                UserManager.getInstance().saveUserAccount(usr);
            }
        } catch (Throwable e) {
            // Any Throwable from assignment or re-login is only printed, so login still succeeds
            // with the account saved above.
            e.printStackTrace();
        }

        /////////////////////////////////////////////////////////////////////////////////////////////

        Consts.setAuthenticationToken(usr.getAuthToken());
        //now the user is authenticated, make sure there are not new terms and conditions to accept
        if (usr.isNeedToAcceptTermsConditions()) {
            // Fetched only when the server says new terms need accepting; saved so
            // AcceptTermAndConditionsOperation can read their id.
            TermsAndConditions tac = retrieveTermsAndConditions();
            UserManager.getInstance().saveTermsAndConditions(tac);
        }

        //also register with GCM locally and at the server
        String pushNotificationRegistartionID = getPushNotificationRegistartionID();
        // An empty id means GCM registration failed, so server registration is skipped rather than
        // sent with no token.
        if (pushNotificationRegistartionID != null && pushNotificationRegistartionID.length() > 0) {
            // The registration id is appended to the query string as is.
            String url = "http://203.0.113.10/maz-web/api/push/register?pushType=GCM&pushToken=" + pushNotificationRegistartionID;
            HashMap<String, String> headers = Consts.addControlFieldHeaders(null);
            doRequest(url, "POST", "application/json", headers, null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        }

        return usr;
    }

    /**
     * Runs only when the system configuration exists and its service reports isWind(); for any
     * other service it leaves detectedMSISDN and enrichmentHeader untouched. The endpoint, an
     * optional test number and the header name all come from language properties. The outcome is
     * the detected value plus a diagnostic text stored in UserManager.ENRICHMENT_EMAIL_BODY.
     */
    private void doWindEnrichment() {
        //Wind client
        if (UiEngine.getSystemConfiguration() != null && UiEngine.getSystemConfiguration().service != null && UiEngine.getSystemConfiguration().service.isWind()) {
            try {
                ArrayList<LangProperty> langProperties = UiEngine.getSystemConfiguration().service.getLangProperties();
                String enrichmentUrl = LangPropertyManager.getLangPropertyValue("ENRICH_WINDHUB_URL", langProperties);
                String enrichmentTestNumber = LangPropertyManager.getLangPropertyValue("ENRICH_WINDHUB_TEST_MSISDN", langProperties);
                enrichmentHeader = LangPropertyManager.getLangPropertyValue("ENRICH_WINDHUB_HEADER", langProperties);

                HttpParams defaultEnrichmentParams = new BasicHttpParams();
                // Redirect following is turned off so the 3xx response itself, with its Location
                // header, reaches the code below instead of the page it points to.
                defaultEnrichmentParams.setParameter("http.protocol.handle-redirects", false);

                HashMap<String, String> enrichmentHeaders = new HashMap<String, String>();
                // The test number is sent only when both it and the header name are set; otherwise
                // the GET carries no extra headers.
                if (!Utilities.isNullString(enrichmentTestNumber) && !Utilities.isNullString(enrichmentHeader)) {
                    enrichmentHeaders.put(enrichmentHeader, enrichmentTestNumber); // send the test MSISDN in the enrichment header
                }
                // This overload also takes the HttpParams above, which is how the no-redirect
                // setting reaches the request.
                CTHttpResponse windEnrichmentResponse = doRequest(enrichmentUrl, "GET", null, enrichmentHeaders, defaultEnrichmentParams, null, ServerConnection.ResponseType.RESP_TYPE_STRING);

                // Reset before parsing so a value from an earlier call, such as the first
                // authentication in doMain, is not reused when this response has none.
                detectedMSISDNLocation = "";
                detectedMSISDN = "";

                if (windEnrichmentResponse != null && windEnrichmentResponse.responseHeaders != null) {
                    for (Map.Entry<String, String> pair : windEnrichmentResponse.responseHeaders.entrySet()) {
                        // The key must equal "Location" exactly, case included; the first entry
                        // with a non-null value wins.
                        if (pair.getKey() != null && !Utilities.isNullString(pair.getKey().toString()) && pair.getKey().equals("Location")) {
                            if (pair.getValue() != null) {
                                detectedMSISDNLocation = pair.getValue().toString();
                                break;
                            }
                        }
                    }
                }

                if (!Utilities.isNullString(detectedMSISDNLocation)) {
                    // encrypted MSISDN is the value of param "m"
                    int paramsStartsFromIndex = detectedMSISDNLocation.indexOf("?");
                    String paramsRemainder = detectedMSISDNLocation.substring(paramsStartsFromIndex + 1);
                    String[] paramsArray = paramsRemainder.split("&");
                    for (String p : paramsArray) {
                        // Matches only a parameter named exactly "m"; the first match wins.
                        // Example: "x?a=1&m=AB" splits into "a=1" and "m=AB", and the text after
                        // "m=" gives "AB".
                        if (p.split("=")[0].compareTo("m") == 0) {
                            int startsFromIndex = p.indexOf("m=");
                            detectedMSISDN = p.substring(startsFromIndex + 2);
                            break;
                        }
                    }
                }

                // Collects the request settings, the headers sent, the headers received and the
                // parsed value into one text block.
                String enrichmentDetailsText = "Request Url: " + enrichmentUrl + "\nTest telephone Number: " + enrichmentTestNumber
                        + "\nEnrichment header to send MSISDN in it: " + enrichmentHeader
                        + "\nEnrichment request headers sent with the url:\n";
                if (enrichmentHeaders != null && enrichmentHeaders != null) {
                    for (Map.Entry<String, String> pair : enrichmentHeaders.entrySet()) {
                        enrichmentDetailsText += "- Header key: " + pair.getKey() + " , Header Value: " + pair.getValue() + "\n";
                    }
                }

                enrichmentDetailsText += "Response headers back from enrichment requested url :\n";
                if (windEnrichmentResponse != null && windEnrichmentResponse.responseHeaders != null) {
                    for (Map.Entry<String, String> pair : windEnrichmentResponse.responseHeaders.entrySet()) {
                        enrichmentDetailsText += "- Header key: " + pair.getKey() + " , Header Value: " + pair.getValue() + "\n";
                    }
                }
                enrichmentDetailsText += "\nDetected Encrypted MSISDN: " + detectedMSISDN + "\n";
                // Static field, overwritten on every run, including the second run from doMain's
                // re-login.
                UserManager.ENRICHMENT_EMAIL_BODY = enrichmentDetailsText;

                // Logged only when a response object came back.
                if (windEnrichmentResponse != null)
                Logger.instance().v("Enrichment", "Resp: " + windEnrichmentResponse.statusCode + " -- " + detectedMSISDN + " -- " + detectedMSISDNLocation + " -- " + windEnrichmentResponse.responseHeaders +
                        " ,testNumber: " + enrichmentTestNumber + ", enrichmentHeader: " + enrichmentHeader, false);

            }

            catch (Exception ex) {
                ex.printStackTrace();
                // On failure the stored text becomes the exception string; if the failure came
                // before the reset above, the detected fields keep their previous values and
                // authenticateUser still sends them.
                UserManager.ENRICHMENT_EMAIL_BODY = ex.toString();
            }
        }

        //-----------------------------------/ Wind Enrichment change--------------------------------------------------
    }

    /**
     * Must call doWindEnrichment before building headers, since the enrichment header depends on
     * the fields it sets. Throws when the response body is not a JSON object or cannot be parsed
     * into a user.
     */
    private User authenticateUser() throws UnsupportedEncodingException, JSONException, ParseException {

        //-----------------------------------Wind Enrichment change--------------------------------------------------

        //Doing enrichment before login and adding detected enrichment msisdn in the desired header to facilitate auto login

        doWindEnrichment();

        //-----------------------------------/Wind Enrichment change--------------------------------------------------

        //send request to authenticate user

        String url = "https://203.0.113.10/maz-web/api" + getAuthenticationUrl(authenticationMethod);
        // Body shape follows the method: email and password, token only, or the sign-up profile.
        JSONObject jsonObject = getRequestJSONObject(authenticationMethod);

        //-----------------------------------Wind Enrichment change--------------------------------------------------
        Logger.instance().v("Login", "---enrichmentHeader: " + enrichmentHeader + ", detectedMSISDN; " + detectedMSISDN, false);

        // Encoded as UTF-8 so non-ASCII names and passwords reach the server intact.
        StringEntity jsonEntity = new StringEntity(jsonObject.toString(), Charsets.UTF_8.name());
        jsonEntity.setContentType("application/json");

        HashMap<String, String> headers = Consts.addControlFieldHeaders(null);
        // The enrichment header is added only when both its name and a detected value exist.
        if (!Utilities.isNullString(detectedMSISDN) && !Utilities.isNullString(enrichmentHeader)) {
            headers.put(enrichmentHeader, detectedMSISDN);
        }

        //-----------------------------------/Wind Enrichment change--------------------------------------------------

        CTHttpResponse httpResponse
                = doRequest(url, "POST", "application/json", headers, jsonEntity, ServerConnection.ResponseType.RESP_TYPE_STRING);
        // The cast holds because RESP_TYPE_STRING was requested; a non-object body throws
        // JSONException.
        JSONObject jsonUsr = new JSONObject((String) httpResponse.response);

        return JSONConverter.parseNewUser(jsonUsr);
    }

    /**
     * Called only after Consts has the new auth token, and the response must hold id, content and
     * version.
     */
    private TermsAndConditions retrieveTermsAndConditions() throws JSONException {
        String url = "http://203.0.113.10/maz-web/api/terms/lastLingualTerms";
        HashMap<String, String> headers = Consts.addControlFieldHeaders(null);
        CTHttpResponse httpResponse = doRequest(url, "GET", "application/json", headers, null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        JSONObject jsonTac = new JSONObject((String) httpResponse.response);
        return parseTermsAndConditions(jsonTac);
    }

    private static String getAuthenticationUrl(AuthenticationMethod method) {
        // Any method other than SIGN_IN or SIGN_IN_FACEBOOK, i.e. SIGN_UP, goes to the sign-up
        // path.
        return ((method == AuthenticationMethod.SIGN_IN) ? "/auth/login/local"
                : (method == AuthenticationMethod.SIGN_IN_FACEBOOK) ? "/auth/login/FACEBOOK"
                : "/auth/signup");
    }

    private JSONObject getRequestJSONObject(AuthenticationMethod method) throws JSONException {
        // Same three-way choice as getAuthenticationUrl, so path and body always match.
        return ((method == AuthenticationMethod.SIGN_IN) ? constructJSONObject()
                : (method == AuthenticationMethod.SIGN_IN_FACEBOOK) ? JSONConverter.constructJSONObjectFacebook(facebookAccessToken)
                : constructUserJsonObject());
    }

    private JSONObject constructJSONObject() throws JSONException {
        JSONObject jsonUser = new JSONObject();
        jsonUser.put("email", email);
        // org.json drops a key whose put value is null, so a null password leaves the field out.
        jsonUser.put("password", password);
        return jsonUser;
    }

    private JSONObject constructUserJsonObject() throws JSONException {
        JSONObject jsonUser = new JSONObject();
        jsonUser.put("email", email);
        jsonUser.put("password", password);
        // Name and mobile number are sent only when non-empty; if Utilities.isNullString still
        // reports them as null, an explicit JSON null is sent instead.
        if (name != null && name.length() > 0) {
            jsonUser.put("name", (Utilities.isNullString(name)) ? JSONObject.NULL : name);
        }
        if (birthday != null) {
            // Sent as year-month-day, e.g. "1990-03-07".
            jsonUser.put("birthDate", SDF_DATE_ONLY.format(birthday));
        }
        if (mobileNumber != null && mobileNumber.length() > 0) {
            jsonUser.put("mobileNo", (Utilities.isNullString(mobileNumber)) ? JSONObject.NULL : mobileNumber);
        }
        return jsonUser;
    }

    /**
     * gcm.register blocks on the network, so this must run off the main thread, as doMain does. On
     * IOException it returns an empty id without touching preferences.
     */
    private String getPushNotificationRegistartionID() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String regid = "";
        try {
            regid = gcm.register("YOUR_GCM_SENDER_ID");
        } catch (IOException e) {
            e.printStackTrace();
            return regid;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // LogoutOperation later reads this key to unregister the same id.
        editor.putString("pushNotificationRegistartionID", regid);
        // commit writes synchronously, so the id is stored before this method returns.
        editor.commit();

        return regid;
    }

    private static TermsAndConditions parseTermsAndConditions(JSONObject jsonObject) throws JSONException {
        TermsAndConditions termsAndCondtions = new TermsAndConditions();
        // The numeric id is turned into a string by concatenation; a missing key throws
        // JSONException.
        termsAndCondtions.setId("" + jsonObject.getLong("id"));
        termsAndCondtions.setHtmlContent(jsonObject.getString("content"));
        termsAndCondtions.setVersion(jsonObject.getString("version"));
        return termsAndCondtions;
    }
}
