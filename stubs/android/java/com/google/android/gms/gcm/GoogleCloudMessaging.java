// Stand-in for the Google Play services class com.google.android.gms.gcm.GoogleCloudMessaging
// (not served here). No push service is reached: the registration id is made and kept on the
// device until unregister.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final SharedPreferences preferences;

	private GoogleCloudMessaging(Context context) {
		preferences = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Returns this install's registration id, the same one on every call until unregister.
	 */
	public String register(String... senderIds) throws IOException {
		String registrationId = preferences.getString("registrationId", null);
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
			preferences.edit().putString("registrationId", registrationId).commit();
		}
		return registrationId;
	}

	public void unregister() throws IOException {
		preferences.edit().remove("registrationId").commit();
	}

	/**
	 * The "message_type" extra of a received message, "gcm" for a plain message.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : "gcm";
	}
}
