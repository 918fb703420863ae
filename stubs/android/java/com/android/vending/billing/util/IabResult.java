// Stand-in for the in-app billing helper class com.android.vending.billing.util.IabResult.
package com.android.vending.billing.util;

/**
 * The outcome of a billing operation: a billing response code (0 = OK) and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
