/*
 * Lists notifications under a transparent header row at position 0, so position p shows
 * notificationList item p - 1. Each row shows the title, an optional description, a formatted
 * receipt time and a marker while the notification is unread. Clicking a row that has a URL passes
 * the URL to NotificationViewManager. The date format is chosen once in the constructor from the
 * current language direction.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.managers.NotificationViewManager;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificationsAdapter extends BaseAdapter {
	// Variables
	MazikaBaseActivity activity;
	List<Notification> notificationList;

	// XML variables
	TextView textViewNotificationsItemName;
	TextView textViewNotificationsItemDescription;
	TextView textViewNotificationsItemDate;
	ImageView imageViewNotificationsItemWhiteCircle;

	public NotificationsAdapter(MazikaBaseActivity activity, List<Notification> notificationList) {
		this.activity = activity;
		this.notificationList = notificationList;
		// The non-RTL pattern includes the weekday and the word 'at'; the RTL pattern shows only
		// day-month-year and time. Both use Locale.US, so weekday names, digits and the AM/PM
		// marker do not follow the device language.
		if(!UiEngine.isCurrentLanguageRTL(activity)) {
			SDF_DATE = new SimpleDateFormat("EEEE dd-MM-yyyy 'at' hh:mm a", Locale.US);
		}else if(UiEngine.isCurrentLanguageRTL(activity)) {
			SDF_DATE = new SimpleDateFormat("dd-MM-yyyy  hh:mm a", Locale.US);
		}
	}

	@Override
	public int getCount() {
		// Plus one for the header; a null list yields no rows, not even the header.
		return (notificationList != null) ? notificationList.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Header view inflated once and returned for position 0 on every call.
	 */
	View emptyRow;
	/**
	 * Set in the constructor and used for every row's time text.
	 */
	SimpleDateFormat SDF_DATE;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (position == 0) {
			if (emptyRow == null)
				emptyRow = LayoutInflater.from(activity).inflate(R.layout.transparent_header, parent, false);
			view = emptyRow;

		} else {
			// Inflate a brand new view in case its is null.
			if (view == null || view == emptyRow) {
				// A recycled header has none of the item views, so a fresh item row is inflated in
				// its place.
				view = LayoutInflater.from(activity).inflate(R.layout.notifications_item, parent, false);
			}
			final Notification notification = notificationList.get(position - 1);
			// Formatted with the pattern chosen in the constructor.
			String time = SDF_DATE.format(notification.getReceivalTime());

			textViewNotificationsItemName = (TextView) view.findViewById(R.id.textViewNotificationsItemName);
			textViewNotificationsItemDescription = (TextView) view.findViewById(R.id.textViewNotificationsItemDescription);
			textViewNotificationsItemDate = (TextView) view.findViewById(R.id.textViewNotificationsItemDate);
			imageViewNotificationsItemWhiteCircle = (ImageView) view.findViewById(R.id.imageViewNotificationsItemWhiteCircle);

			textViewNotificationsItemName.setText(notification.getTitle());
			// An empty description hides its view, leaving the row with title and date only.
			if (notification.getDescription().length() > 0) {
				textViewNotificationsItemDescription.setText(notification.getDescription());
				textViewNotificationsItemDescription.setVisibility(View.VISIBLE);
			} else {
				textViewNotificationsItemDescription.setVisibility(View.GONE);
			}

			textViewNotificationsItemDate.setText(time);

			// The circle marks UNREAD. Any other status hides it, which also clears it on a
			// recycled row.
			if (notification.getStatus().equals(Notification.NotificationStatus.UNREAD)) {
				imageViewNotificationsItemWhiteCircle.setVisibility(View.VISIBLE);
			} else {
				imageViewNotificationsItemWhiteCircle.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Rows without a URL still take the click but do nothing.
					if (notification.getUrl() != null)
						NotificationViewManager.getInstance().handleNotificationClick(activity, notification.getUrl());
						
				}
			});

		}
		return view;
	}
}
