package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * A friend of the user, as listed by user/friends.
 */
public class Friend implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String email;
	private String name;
	private String photo;
	private String playlistsNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the hash of the friend's photo
	 */
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * @return the number of the friend's public playlists
	 */
	public String getPlaylistsNum() {
		return playlistsNum;
	}

	public void setPlaylistsNum(String playlistsNum) {
		this.playlistsNum = playlistsNum;
	}
}
