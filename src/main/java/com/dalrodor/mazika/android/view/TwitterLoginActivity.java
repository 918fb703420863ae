/*
 * Runs the Twitter OAuth login in a WebView and then posts a tweet with the text passed in the
 * "twitter_message" extra. onCreate initializes TwitterManager, and a background task fetches a
 * request token, stores it in TwitterManager and loads its authentication URL. When the WebView is
 * sent to the callback URL, TwitterWebViewClient reads the oauth_verifier and calls
 * loginAndShareStatus. That method exchanges the stored request token for an access token, saves
 * it and tweets. The error and completion paths end in finish, which also dismisses the shared
 * progress dialog.
 */
package com.dalrodor.mazika.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.TwitterManager;

import net.cysalix.android.common.helper.Utilities;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
    WebView webviewTwitterLoggin;

    String getSharingStatus() {
        return statusToShare;
    }

    /**
     * Starts empty and is replaced only when the intent has extras; Bundle.getString gives null if
     * the key is absent.
     */
    String statusToShare = "";

    private boolean isPageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_loggin);
        // Must run before setupVeiws, because both background tasks call
        // TwitterManager.getInstance().getTwitter().
        TwitterManager.getInstance().initialize(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            statusToShare = extras.getString("twitter_message");
        }
        setupVeiws();
    }

    private void setupVeiws() {
        webviewTwitterLoggin = (WebView) findViewById(R.id.webviewTwitter);
        webviewTwitterLoggin.setWebViewClient(new TwitterWebViewClient());
        webviewTwitterLoggin.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewTwitterLoggin.getSettings().setAppCacheEnabled(false);
        // The request token is fetched off the main thread; error, errorCode and requestToken are
        // written in doInBackground and read in onPostExecute on the UI thread.
        AsyncTask<Object, Object, Object> getRequestToken = new AsyncTask<Object, Object, Object>() {
            private boolean error = false;
            private int errorCode;
            private RequestToken requestToken = null;

            protected void onPreExecute() {
                super.onPreExecute();
                Utilities.instance().showProgressDialog(TwitterLoginActivity.this, "Loading...",
                        new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                                finish();
                            }
                        });
            };

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    requestToken = TwitterManager.getInstance().getTwitter().getOAuthRequestToken();
                    // Stored in TwitterManager so loginAndShareStatus can fetch the same token
                    // later, since the access-token exchange needs it together with the verifier.
                    TwitterManager.getInstance().setRequestToken(requestToken);
                } catch (TwitterException e1) {
                    e1.printStackTrace();
                    error = true;
                    errorCode = e1.getStatusCode();
                }
                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (isCancelled())
                    return;
                Utilities.instance().dismissProgressDialog();
                // A 401 shows the time-zone message with its code, and any other failure shows a
                // generic message with code 0; both close the screen. With no error and no token,
                // nothing is loaded and the screen stays open.
                if (error && errorCode == 401) {
                    TwitterManager.getInstance().showTwitterError(
                            getString(R.string.error_request_time_twitter_time_zone), errorCode);
                    finish();
                } else if (error) {
                    TwitterManager.getInstance().showTwitterError("error in loading page", 0);
                    finish();
                } else if (requestToken != null) {
                    loadUrlFromReqToken(requestToken);
                }

            };

        };
        getRequestToken.execute();
    }

    private void loadUrlFromReqToken(RequestToken requestToken) {
        webviewTwitterLoggin.loadUrl(requestToken.getAuthenticationURL());
        isPageLoaded = true;
    }

    public class TwitterWebViewClient extends WebViewClient {

        /**
         * Only URLs containing the callback host are intercepted; every other URL returns false,
         * so the WebView loads it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The OAuth callback URL carries the verifier needed to finish the login
            if (url.contains("http://www.callback-host.example")) {
                // The verifier is read from the callback's query string, and returning true stops
                // the WebView from loading the callback page. A null or empty verifier closes the
                // screen without logging in.
                Uri uri = Uri.parse(url);
                String ver = uri.getQueryParameter("oauth_verifier");
                if (!Utilities.isNullString(ver)) {
                    loginAndShareStatus(getSharingStatus(), ver);
                } else {
                    finish();
                }
                return true;
            } else
                return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Called on the UI thread from shouldOverrideUrlLoading; the token exchange and the tweet run
     * in the task's background step, and the tweet text is read through getSharingStatus.
     */
    public void loginAndShareStatus(String status, final String verifier) {
        AsyncTask<String, Integer, String> loginAsyncTask = new AsyncTask<String, Integer, String>() {
            boolean error = false;
            int errorCode = 0;

            protected void onPreExecute() {
                super.onPreExecute();
                Utilities.instance().showProgressDialog(TwitterLoginActivity.this, "Logging in");
            };

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Pairs the request token stored by the first task with the verifier from the
                    // callback; a different request token would not match this verifier.
                    RequestToken requestToken = TwitterManager.getInstance().getRequestToken();
                    AccessToken accessToken = TwitterManager.getInstance().getTwitter()
                            .getOAuthAccessToken(requestToken, verifier);
                    TwitterManager.getInstance().setAccessToken(accessToken);
                    // Saving happens before tweeting, so a failed tweet still leaves the token and
                    // secret passed to TwitterManager. Any TwitterException skips the remaining
                    // steps and records its status code.
                    TwitterManager.getInstance().saveTokenAndSecret(TwitterLoginActivity.this,
                            accessToken.getToken(), accessToken.getTokenSecret());
                    TwitterManager.getInstance().doSharingTweet(getSharingStatus());
                } catch (TwitterException e) {
                    e.printStackTrace();
                    error = true;
                    errorCode = e.getStatusCode();
                }
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Utilities.instance().dismissProgressDialog();
                // A 401 shows the time-zone message, a 403 shows nothing, and any other error
                // shows a generic message. For example, errorCode 403 gives no dialog and no
                // toast, and the screen just closes. A success shows the toast, and finish runs in
                // every case.
                if (error && errorCode == 401) {
                    TwitterManager.getInstance().showTwitterError(
                            getString(R.string.error_request_time_twitter_time_zone), errorCode);
                } else if (error && errorCode != 403) {
                    TwitterManager.getInstance().showTwitterError("error in logging in", errorCode);
                }
                if (!error)
                    Utilities.showToastMsg(getString(R.string.twitter_successed_share), Toast.LENGTH_LONG);
                finish();
            }

        };

        loginAsyncTask.execute();
    }

    @Override
    public void finish() {
        // The dialog is dismissed here so that each path that calls finish also closes the
        // progress dialog.
        super.finish();
        Utilities.instance().dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Clears cache, history and form data before destroying the WebView, so nothing entered on
        // the login page stays in its stored data.
        super.onDestroy();
        webviewTwitterLoggin.clearCache(true);
        webviewTwitterLoggin.clearHistory();
        webviewTwitterLoggin.clearFormData();
        webviewTwitterLoggin.destroy();
    }

}
