// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookOperationCanceledException.
package com.facebook;

/**
 * Reported to a session callback when the user cancels the login. The local sign-in has no
 * login screen to cancel, so nothing raises it here.
 */
public class FacebookOperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
