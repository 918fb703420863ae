// Stand-in for the Google Play services class com.google.android.gms.ads.AdRequest (not served here).
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
