package com.dalrodor.mazika.android.model;

import java.io.Serializable;

/**
 * An entry of the bundles list (user/bundles). The list is only counted; the bundle data itself is
 * kept in premium.PremiumBundle.
 */
public class Bundle implements Serializable {

	private static final long serialVersionUID = 1L;
}
