/*
 * Runs up to two AuthenticateUserOperation instances in sequence, calling their doMain directly.
 * It returns the first attempt's User if that is non-null, and otherwise whatever the second
 * attempt gives.
 */
package com.dalrodor.mazika.android.controller.backend.vodafonein;

import android.app.Activity;
import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.model.User;

import net.cysalix.android.common.helper.Logger;

/**
 * Operation class for logging in a user, falling back to signing up when the login fails.
 */
public class AuthenticateVodafoneInOperation extends MazikaBaseOperation<Object> {

	String username;
	String password;
	String tel;

	public AuthenticateVodafoneInOperation(String username, String password, String tel, int requestID, boolean showLoadProgress, Context context) {
		super(requestID, showLoadProgress, context);

		this.username = username;
		this.password = password;
		this.tel = tel;
	}

	@Override
	public Object doMain() throws Throwable {

		try {

			// The context must be an Activity. A ClassCastException here is caught below like any
			// other login error, and the fallback still runs.
			AuthenticateUserOperation operation = new AuthenticateUserOperation(username, password, (Activity) super.context);
			User user = operation.doMain();

			if (user != null) {
				return user;
			}

		} catch (Exception ex) {
			Logger.instance().v("VodafoneAuth", "Can't login: " + ex, false);
			ex.printStackTrace();
		}

		// This second attempt sits outside the try, so its exceptions reach the caller. requestID
		// must hold an Integer for the cast to succeed.
		AuthenticateUserOperation operation = new AuthenticateUserOperation(((Integer) requestID).intValue(), username, password, tel, null, "", (Activity) super.context);
		User user = operation.doMain();

		return user;

	}

}
