/*
 * Keeps five independent boolean flags, one per help overlay (home, player, playlist, artists
 * list, artist details), each with an is- getter and a setter. No method ties one flag to another,
 * and the class is Serializable, so the whole set of flags can be written out and read back as one
 * object.
 */
package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * Which help overlays the user has already seen. All start false (not yet shown).
 */
public class GuideScreens implements Serializable {

	/**
	 * Fixed so that a serialized copy still deserializes after compatible field changes; a boolean
	 * field added later reads back as false, which here means not yet shown.
	 */
	private static final long serialVersionUID = 1L;
	private boolean homeGuideOpened;
	private boolean playerGuideOpened;
	private boolean playlistGuideOpened;
	private boolean artistsListGuideOpened;
	private boolean artistDetailsGuideOpened;

	public boolean isHomeGuideOpened() {
		return homeGuideOpened;
	}

	public void setHomeGuideOpened(boolean homeGuideOpened) {
		this.homeGuideOpened = homeGuideOpened;
	}

	public boolean isPlayerGuideOpened() {
		return playerGuideOpened;
	}

	public void setPlayerGuideOpened(boolean playerGuideOpened) {
		this.playerGuideOpened = playerGuideOpened;
	}

	public boolean isPlaylistGuideOpened() {
		return playlistGuideOpened;
	}

	public void setPlaylistGuideOpened(boolean playlistGuideOpened) {
		this.playlistGuideOpened = playlistGuideOpened;
	}

	public boolean isArtistsListGuideOpened() {
		return artistsListGuideOpened;
	}

	public void setArtistsListGuideOpened(boolean artistsListGuideOpened) {
		this.artistsListGuideOpened = artistsListGuideOpened;
	}

	public boolean isArtistDetailsGuideOpened() {
		return artistDetailsGuideOpened;
	}

	public void setArtistDetailsGuideOpened(boolean artistDetailsGuideOpened) {
		this.artistDetailsGuideOpened = artistDetailsGuideOpened;
	}
}
