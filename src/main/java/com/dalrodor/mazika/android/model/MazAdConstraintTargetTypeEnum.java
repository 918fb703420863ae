package com.dalrodor.mazika.android.model;

/**
 * The kind of item an ad request is constrained to. Sent by its name.
 */
public enum MazAdConstraintTargetTypeEnum {
	ARTIST,
	ALBUM
}
