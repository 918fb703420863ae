// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState (no SDK is served here).
package com.facebook;

/**
 * The states a Session goes through. The local sign-in never fails, so CLOSED_LOGIN_FAILED is
 * only there for the callers that test for it.
 */
public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
