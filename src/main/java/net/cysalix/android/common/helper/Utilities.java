package net.cysalix.android.common.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import net.cysalix.android.common.view.CTApplication;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers, plus a single instance that holds the progress dialog on screen.
 */
public class Utilities {

    private static final String TAG = "Utilities";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Utilities instance;

    private ProgressDialog progressDialog;

    public static synchronized Utilities instance() {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    /**
     * True for null, blank text and the text "null" (what org.json gives for a JSON null).
     */
    public static boolean isNullString(String text) {
        return text == null || text.trim().length() == 0 || text.trim().equalsIgnoreCase("null");
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The error and its cause in one line, for logs and event labels.
     */
    public static String errorToString(Throwable error) {
        return error.toString() + (error.getCause() != null ? " caused by " + error.getCause() : "");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showToastMsg(String message, int duration) {
        showToastMsg(CTApplication.getContext(), message, duration);
    }

    public static void showToastMsg(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Starts the activity again with the same intent.
     */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * A targetWidth x targetWidth copy of the bitmap cut to a circle, transparent outside it.
     */
    public static Bitmap getRoundedShape(Bitmap source, int targetWidth) {
        Bitmap output = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(targetWidth / 2f, targetWidth / 2f, targetWidth / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, targetWidth, targetWidth), paint);
        return output;
    }

    /**
     * Logs the key hash of the app's signing certificate (base64 of its SHA-1), as social SDK
     * consoles ask for it.
     */
    public static void printHashKey() {
        try {
            Context context = CTApplication.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.instance().v(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP), false);
            }
        } catch (Exception e) {
            Logger.instance().v(TAG, "KeyHash: " + errorToString(e), false);
        }
    }

    /**
     * The MD5 of the text as lower-case hex.
     */
    public static String md5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always available.
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends the app's process.
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sends the text message from the device.
     */
    public static void sendSMS(Context context, String phoneNumber, String body) {
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, body, null, null);
    }

    /**
     * False for null, as no date is given.
     */
    public static boolean isDateInPast(Date date) {
        return date != null && date.before(new Date());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Whole days from one date to the other.
     */
    public static int getDaysBetweenDates(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / DAY_MILLIS);
    }

    public void showProgressDialog(Activity activity, String message) {
        showProgressDialog(activity, message, null);
    }

    /**
     * Replaces any progress dialog on screen. It can be cancelled only when a listener is given.
     */
    public void showProgressDialog(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelListener != null);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showErrorDialog(Activity activity, String title, String message) {
        ErrorDialog.showMessageDialog(title, message, activity);
    }

    public void showSoftKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
