package com.dalrodor.mazika.android.controller.managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.NotificationsActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen with an empty layout. It either routes a tapped status-bar notification (extra "tag" ==
 * 1) or shows a newly received one in a dialog.
 */
public class NotificationManagerActivity extends MazikaBaseActivity {
	
	public static final String IS_APP_FOREGROUND = "IS_APP_FOREGROUND";

	public static final String NOTIFICATION_DIALOG_KEY = "NOTIFICATION_DIALOG_KEY";
	public static final String NOTIFICATION_ON_STATUS_BAR = "NOTIFICATION_ON_STATUS_BAR";

	public static final String NOTIFICATION_TITLE_KEY = "msg";
	public static final String NOTIFICATION_DESCRIPTION_KEY = "description";
	public static final String NOTIFICATION_URL_KEY = "url";
	public static final String NOTIFICATION_SHOULD_CLEAR_CACHE_KEY = "shouldClearCache";

	public NotificationManagerActivity() {
		super(R.layout.empty);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		Intent mIntent = getIntent();
		// The tapped notification counts as read, so the unread count drops by one and is saved
		// before navigating.
		if(mIntent.getIntExtra("tag", 0) == 1){
			decrementNumberOfUnreadNotificationsByOne();
			CachingManager.getInstance().saveNumberOfUnreadNotifications(UserManager.getInstance().getNumberOfUnreadNotifications());
						
			// The intent must carry a Notification under this key; if it is missing, the call to
			// getUrl throws a NullPointerException.
			Notification noti = (Notification) mIntent.getSerializableExtra(NOTIFICATION_ON_STATUS_BAR);
			if(noti.getUrl() != null && NotificationViewManager.getInstance().isExistingUrl(noti.getUrl())) {
				noti.setStatus(Notification.NotificationStatus.READ);
				// Home is started before the notification target, so the target ends up on top of
				// it.
				startActivity(new Intent(NotificationManagerActivity.this, HomeActivity.class));
				NotificationViewManager.getInstance().handleNotificationClick(NotificationManagerActivity.this, noti.getUrl());
			} else {
				noti.setStatus(Notification.NotificationStatus.READ);
				// Home first, then the notifications list, so the list shows with Home beneath it.
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
				startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
			}
		} else {
			// In this branch the intent must carry the received bundle, which
			// parseReceivedNotification reads without a null check.
			Bundle notificationReceivedBundle = getIntent().getBundleExtra(NOTIFICATION_DIALOG_KEY);
			Notification newNotification = parseReceivedNotification(notificationReceivedBundle);

			/*
			 * Add the new notification to the list of notifications
			 * in the User Manager
			 */
			UserManager.getInstance().addToNotificationList(newNotification);

			showNotificationInAlertDialog(newNotification);
			
			// Saved after the add so the cache holds the new notification. The cast requires
			// getNotificationList to return an ArrayList.
			CachingManager.getInstance().saveNotifications((ArrayList<Notification>) UserManager.getInstance().getNotificationList());
		}
	}

	/**
	 * With a recognised URL, the dialog offers View, which marks the notification read and opens
	 * it, and Later, which raises and saves the unread count. Otherwise a single OK marks it read.
	 * Every exit finishes this activity.
	 */
	private void showNotificationInAlertDialog(final Notification notification) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationManagerActivity.this);

		alertDialogBuilder.setTitle(notification.getTitle());
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// To handle the android back button behavior 
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				/*
				 * Back ( 4 ) or escape ( 111 ) closes the activity
				 */
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == 111) {
					NotificationManagerActivity.this.finish();
					return true;
				}
				return false;
			}
		});

		if(notification.getDescription() != null) {
			alertDialogBuilder.setMessage(notification.getDescription());
		}

		if(notification.getUrl() != null && NotificationViewManager.getInstance().isExistingUrl(notification.getUrl())) {
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.view), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notification.setStatus(Notification.NotificationStatus.READ);
					
					NotificationViewManager.getInstance().handleNotificationClick(NotificationManagerActivity.this, notification.getUrl());
					NotificationManagerActivity.this.finish();
				}
			});
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					incrementNumberOfUnreadNotificationsByOne();
					CachingManager.getInstance().saveNumberOfUnreadNotifications(UserManager.getInstance().getNumberOfUnreadNotifications());
					dialog.dismiss();
					NotificationManagerActivity.this.finish();
				}
			});
		}else {
			alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok) ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notification.setStatus(Notification.NotificationStatus.READ);
					dialog.dismiss();
					NotificationManagerActivity.this.finish();
				}
			});
		}

		// Cancelling, for example by tapping outside, also finishes the activity so the empty
		// screen is not left behind.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NotificationManagerActivity.this.finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Only "msg" is read unconditionally, and the title is null when it is absent. A URL is kept
	 * only when NotificationViewManager recognises it.
	 */
	public static Notification parseReceivedNotification(Bundle notificationReceivedBundle) {
		/*
		 * Notification with the only mandatory "msg" key in the the notificationReceivedBundle
		 */
		Notification notification = new Notification(notificationReceivedBundle.getString(NOTIFICATION_TITLE_KEY));
		
		/*
		 * These two keys are optional only
		 */
		
		if(notificationReceivedBundle.getString(NOTIFICATION_DESCRIPTION_KEY) != null) {
			notification.setDescription(notificationReceivedBundle.getString(NOTIFICATION_DESCRIPTION_KEY));
		}

		if(notificationReceivedBundle.getString(NOTIFICATION_URL_KEY) != null 
				&& NotificationViewManager.getInstance().isExistingUrl(notificationReceivedBundle.getString(NOTIFICATION_URL_KEY))) {
			notification.setUrl(notificationReceivedBundle.getString(NOTIFICATION_URL_KEY));
		}
		// Stamped with the time of parsing on this device, not the time the notification was sent.
		notification.setReceivalTime(new Date());
		return notification;
	}
	
	public static void incrementNumberOfUnreadNotificationsByOne() {
		UserManager.getInstance().setNumberOfUnreadNotifications(UserManager.getInstance().getNumberOfUnreadNotifications() + 1);
	}
	
	private void decrementNumberOfUnreadNotificationsByOne() {
		UserManager.getInstance().setNumberOfUnreadNotifications(UserManager.getInstance().getNumberOfUnreadNotifications() - 1);
	}
}
