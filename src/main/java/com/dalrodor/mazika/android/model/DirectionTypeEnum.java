package com.dalrodor.mazika.android.model;

/**
 * Paging direction: UP for newer items, DOWN for older ones. Sent by its name.
 */
public enum DirectionTypeEnum {
	UP,
	DOWN
}
