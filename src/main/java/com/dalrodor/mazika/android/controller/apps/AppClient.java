/*
 * Lists the eight client builds whose values AppManager.getClientTheme maps one-to-one onto theme
 * styles.
 */
package com.dalrodor.mazika.android.controller.apps;

/**
 * Package clients with their names
 */
public enum AppClient {
	CLIENT_MAZIKA,
	CLIENT_OOREDOO,
	CLIENT_WIND,
	CLIENT_VODAFONE_IN_EG,
    CLIENT_ISLAMIC_QATAR,
    CLIENT_ISLAMIC_KSA,
    CLIENT_ISLAMIC_ALGERIA,
    CLIENT_ISLAMEYAT
}
