/*
 * Logs the user out in three best-effort steps: unregistering the push id saved at login from the
 * server, unregistering GCM locally, and logging out on the server. Each step has its own catch,
 * so a failure in one does not stop the next, and local user data is then always reset. After the
 * operation doOnPostExecute replaces the task with the login options screen.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.view.LoginOptionsActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

import net.cysalix.android.common.controller.CTOperationResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

public class LogoutOperation extends MazikaBaseOperation<Void> {
	public LogoutOperation(Object requestID, boolean isShowLoadingDialog, Context context) {
		super(requestID, isShowLoadingDialog, context);
	}

	@Override
	public Void doMain() throws Throwable {
		//unregister from server and locally
		try {
			// Reads the id that AuthenticateUserOperation saved at login; if none was saved, an
			// empty pushToken is sent.
			doUnregisterPushNotification();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// Blocking network call, caught so the server logout still runs.
			gcm.unregister();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		//then logout from the server
		try {
			String url = "http://203.0.113.10/maz-web/api/auth/logout";
			HashMap<String, String> headers = Consts.addControlFieldHeaders(null);
			doRequest(url, "POST", "application/json", headers, null, ServerConnection.ResponseType.RESP_TYPE_STRING);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// then reset local user data
		UserManager.getInstance().resetOnLogout(context);
		// Reached even if all three requests failed, since each one swallows its own Throwable.
		return null;
	}

	@Override
	protected void doOnPostExecute(CTOperationResponse result) {
		// The base handling runs first, then navigation.
		super.doOnPostExecute(result);
		//take user to guest mode back to login options view
		Intent loginOptionsActvity = new Intent(context, LoginOptionsActivity.class);
		// NEW_TASK is required when context is not an Activity, and CLEAR_TASK drops the existing
		// back stack so Back cannot return to signed-in screens.
		loginOptionsActvity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(loginOptionsActvity);
	}

	private void doUnregisterPushNotification() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Same key that AuthenticateUserOperation writes after a successful GCM registration.
		String pushRegisterID = preferences.getString("pushNotificationRegistartionID", "");

		// The token is appended to the query string as is.
		String url = "http://203.0.113.10/maz-web/api/push/unregister?pushToken=" + pushRegisterID;
		HashMap<String, String> headers = Consts.addControlFieldHeaders(null);
		doRequest(url, "POST", "application/json", headers, null, ServerConnection.ResponseType.RESP_TYPE_STRING);
	}

}
