package com.dalrodor.mazika.android.controller.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import net.cysalix.android.common.helper.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter session for TwitterLoginActivity: the OAuth login and the shared tweet. The consumer
 * key and secret come from twitter4j's own configuration (twitter4j.properties or twitter4j.*
 * system properties).
 */
public class TwitterManager {
    private static TwitterManager _instance = new TwitterManager();

    private static final String PREFS_NAME = "twitter";
    private static final String PREF_KEY_TOKEN = "twitter_token";
    private static final String PREF_KEY_TOKEN_SECRET = "twitter_token_secret";

    private Context context;
    private Twitter twitter;
    private RequestToken requestToken;

    public static TwitterManager getInstance() {
        return _instance;
    }

    private TwitterManager() {

    }

    /**
     * A new Twitter instance for every login, because one that already holds an access token
     * cannot ask for a request token again.
     */
    public void initialize(Context context) {
        this.context = context;
        twitter = new TwitterFactory().getInstance();
        requestToken = null;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public RequestToken getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(RequestToken requestToken) {
        this.requestToken = requestToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        twitter.setOAuthAccessToken(accessToken);
    }

    public void saveTokenAndSecret(Context context, String token, String secret) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_TOKEN, token);
        editor.putString(PREF_KEY_TOKEN_SECRET, secret);
        editor.commit();
    }

    public void doSharingTweet(String status) throws TwitterException {
        twitter.updateStatus(status);
    }

    /**
     * Must be called on the UI thread.
     */
    public void showTwitterError(String msg, int errorCode) {
        Logger.instance().v("Twitter", "Error " + errorCode + ": " + msg, false);
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
