package com.dalrodor.mazika.android.model;

/**
 * Screens an ads window can be shown on. The server sends and receives these names.
 */
public enum MazAdApplicableScreensEnum {
	HOME_CATEGORIES,
	ARTIST_LIST,
	ARTIST_DETAILS,
	ALBUM_DETAILS,
	RADIO
}
