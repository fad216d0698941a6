// Stand-in for the AdMob ad service's banner view: a plain empty View that shows no ads and
// fetches nothing. Only the members the app calls are here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * adSize is ignored; AdMob's AdView sizes itself to it.
	 */
	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
