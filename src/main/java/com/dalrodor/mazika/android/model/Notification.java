/*
 * Holds a notification's title, description, link, time received and read status. The title is set
 * only by the constructor and has no setter. A new notification starts with an empty description
 * rather than null.
 */
package com.dalrodor.mazika.android.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A push notification kept in the user's notification list.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum NotificationStatus {
		READ,
		UNREAD
	}

	private String title;
	private String description = "";
	private String url;
	/**
	 * Null until setReceivalTime is called; the constructor does not stamp a time.
	 */
	private Date receivalTime;
	/**
	 * Only setStatus changes this, so marking a notification as read is up to the caller.
	 */
	private NotificationStatus status = NotificationStatus.UNREAD;

	public Notification(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the link the notification opens, or null
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getReceivalTime() {
		return receivalTime;
	}

	public void setReceivalTime(Date receivalTime) {
		this.receivalTime = receivalTime;
	}

	public NotificationStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationStatus status) {
		this.status = status;
	}
}
