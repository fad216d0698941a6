/*
 * Static helpers. One builds the request intents that TwitterEventService tells apart by their
 * "what" code. The other builds a banner ad view whose load has already started.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Builds the request intents sent to TwitterEventService and the banner ad views of the lists.
 */
public final class IntentFactory {

	/**
	 * A request for the service: action "com.wellabex.twitter.request" with the code as "what".
	 */
	public static Intent createRequest(int what) {
		// Callers add their own extras to the returned intent before passing it to startService.
		Intent intent = new Intent("com.wellabex.twitter.request");
		intent.putExtra("what", what);
		return intent;
	}

	public static AdView createAdView(Activity activity) {
		AdView adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.loadAd(new AdRequest());
		return adView;
	}
}
