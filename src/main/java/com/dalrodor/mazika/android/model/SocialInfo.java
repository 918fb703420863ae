/*
 * Holds one feed event: the friend (User), the event time, its type, and either the played song's
 * code or a radio category id with the radio's name and URL. As a ContentHolder, its content code
 * is the played item id, so the song's Content can be loaded by that code and stored here
 * afterwards.
 */
package com.dalrodor.mazika.android.model;

import java.io.Serializable;
import java.util.Date;

import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.model.robbocon.Content;

/**
 * An event of the social feed: a friend played a song (SONG_PLAY) or started a radio channel
 * (RADIO_START).
 */
public class SocialInfo implements Serializable, ContentHolder {

	private static final long serialVersionUID = 1L;

	private String id;
	private String message;
	private PlaySongRadioOperation.PlaySongRadioEnum type;
	private Date eventTime;
	private User user;
	/**
	 * This also serves as the ContentHolder code, because getContentCode returns it unchanged. For
	 * a RADIO_START event, that code is a radio category id, not a song code.
	 */
	private String playedItemId;
	private String radioName;
	private String radioUrl;
	/**
	 * Null until setContent is called with the loaded Content, so getContent returns null until
	 * then.
	 */
	private Content content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PlaySongRadioOperation.PlaySongRadioEnum getType() {
		return type;
	}

	public void setType(PlaySongRadioOperation.PlaySongRadioEnum type) {
		this.type = type;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return the song code, or the radio category id for RADIO_START
	 */
	public String getPlayedItemId() {
		return playedItemId;
	}

	public void setPlayedItemId(String playedItemId) {
		this.playedItemId = playedItemId;
	}

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}

	@Override
	public String getContentCode() {
		return playedItemId;
	}

	@Override
	public Content getContent() {
		return content;
	}

	@Override
	public void setContent(Content content) {
		this.content = content;
	}
}
