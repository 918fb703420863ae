/*
 * Handles push-message intents on the IntentService worker thread. onHandleIntent reads an
 * optional cache-clear flag from the extras, then takes one of two paths. If the app is in the
 * foreground, it opens NotificationManagerActivity with the raw bundle. Otherwise it parses the
 * message and posts a status-bar notification through Notify. Notify also increments the unread
 * count and persists both the count and the notification list via UserManager and CachingManager.
 * Both paths lead to completeWakefulIntent, which releases the wakeful hold taken by
 * GcmBroadcastReceiver.
 */
package com.talravia.mazika.android;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.NotificationManagerActivity;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageHandler extends IntentService
{

	private Handler handler;
	/**
	 * A single fixed id, so each new push replaces the previous status-bar entry instead of adding
	 * another.
	 */
	public static int PUSH_NOTIFICATION_ID = 9999;

	public GcmMessageHandler()
	{
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
		gcm.getMessageType(intent);
		boolean shouldClearCache = false;


		if(extras != null){
			// Boolean.valueOf yields true only for "true" in any letter case. A missing value
			// makes toString throw, which the catch absorbs, leaving the flag false.
			try{
				if(extras.containsKey("shouldClearCache"))
					shouldClearCache = Boolean.valueOf(extras.get("shouldClearCache").toString());
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(shouldClearCache)
			NotificationViewManager.getInstance().clearCacheFromNotification();

		// The foreground check wins. A foreground push shows the dialog only, without incrementing
		// the unread count or posting to the status bar.
		if (extras != null && isAppInForeground())
		{
			handleNotificationReceived(extras);
		}
		else if (extras != null && extras.containsKey("msg") && extras.getString("msg") != null){
			Notify(NotificationManagerActivity.parseReceivedNotification(extras));
		}

		// Runs after either branch and also when there are no extras, so the wake lock is released
		// for ignored intents too.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void handleNotificationReceived(Bundle notificationReceivedBundle)
	{
		// Without a non-null "msg", nothing is shown for a foreground push.
		if (notificationReceivedBundle.containsKey("msg") && notificationReceivedBundle.getString("msg") != null)
		{
			Intent trIntent = new Intent(Intent.ACTION_MAIN);
			trIntent.putExtra("NOTIFICATION_DIALOG_KEY", notificationReceivedBundle);
			trIntent.setClass(getApplicationContext(), NotificationManagerActivity.class);
			// Required because the activity is started from a service context, not from an
			// activity.
			trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(trIntent);
		}
	}

	/**
	 * On API 21 and above, it looks for this process's own pid at foreground importance. On older
	 * versions, it compares the top activity of the most recent task with this package. Only the
	 * branch matching the SDK version decides the result.
	 */
	boolean isAppInForeground()
	{
		ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> services = am.getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;

		if (Build.VERSION.SDK_INT >= 21)
		{
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null)
			{
				for (ActivityManager.RunningAppProcessInfo process : processes)
				{
					if (process.pid == android.os.Process.myPid()
							&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						isActivityFound = true;
					}
				}
			}
		}
		else if (services != null && !services.isEmpty() && services.get(0).topActivity.getPackageName().toString()
				.equalsIgnoreCase(this.getApplicationContext().getPackageName().toString()))
		{
			isActivityFound = true;
		}

		return isActivityFound;
	}

	/**
	 * Increments and saves the count first, then builds the notification, stores it in the user's
	 * list, saves the list and posts it.
	 */
	private void Notify(Notification newNotification)
	{
		NotificationManagerActivity.incrementNumberOfUnreadNotificationsByOne();
		CachingManager.getInstance().saveNumberOfUnreadNotifications(UserManager.getInstance().getNumberOfUnreadNotifications());

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, NotificationManagerActivity.class);
		notificationIntent.putExtra("tag", 1);
		notificationIntent.putExtra("NOTIFICATION_ON_STATUS_BAR", newNotification);

		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so tapping opens the
		// extras of the latest push.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 1, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		android.app.Notification notification = null;
		// API 16 and up uses build(); API 11 to 15 uses the older getNotification() on the same
		// builder.
		if (Build.VERSION.SDK_INT >= 16)
		{
			notification = new android.app.Notification.Builder(getApplicationContext())
					.setTicker(newNotification.getTitle())
					.setContentTitle(newNotification.getTitle())
					.setContentText(newNotification.getDescription())
					.setSmallIcon(R.drawable.logo_small)
					.setLargeIcon(UiEngine.Bitmaps.NOTIF_ICON_LARGE)
					.setContentIntent(pendingNotificationIntent)
					.build();
		}
		else if (Build.VERSION.SDK_INT >= 11)
		{
			notification = new android.app.Notification.Builder(getApplicationContext())
					.setTicker(newNotification.getTitle())
					.setContentTitle(newNotification.getTitle())
					.setContentText(newNotification.getDescription())
					.setSmallIcon(R.drawable.logo_small)
					.setLargeIcon(UiEngine.Bitmaps.NOTIF_ICON_LARGE)
					.setContentIntent(pendingNotificationIntent)
					.getNotification();
		}
		// Auto-cancel removes the entry once the user taps it.
		notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

		UserManager usrMgr = UserManager.getInstance();
		usrMgr.addToNotificationList(newNotification);

		CachingManager.getInstance().saveNotifications((ArrayList<Notification>) usrMgr.getNotificationList());

		notificationManager.notify(PUSH_NOTIFICATION_ID, notification);
	}

	/**
	 * Posts under id 3, so it never replaces the push notification with id 9999. BigTextStyle lets
	 * long messages expand in full.
	 */
	public static void showDebuggingNotification(String msg, Context context)
	{
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("Bundle", msg);

		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 1, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.logo_small)
				.setLargeIcon(UiEngine.Bitmaps.NOTIF_ICON_LARGE).setContentTitle("Mazika - Debugging")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(pendingNotificationIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(3, mBuilder.build());
	}

}
