/*
 * Asks the request service for a user's friends with code 12, at most once per fragment. The
 * request goes out only when the profile's user is loaded and the friends count is non-zero;
 * otherwise isLoaded stays false so a later call can retry.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;

public class FriendsFragment extends PagedFragment {

	public FriendsFragment(String screenName) {
		super(screenName);
	}

	@Override
	protected void putRequestExtras(Intent intent) {
		intent.putExtra("what", 12);
	}

	@Override
	public void loadContent() {
		if (!isLoaded && (profileActivity.user != null && (profileActivity.user.getFriendsCount() != 0))) {
			Intent intent = new Intent("com.wellabex.twitter.request");
			putRequestExtras(intent);
			intent.putExtra("screenName", screenName);
			getActivity().startService(intent);
			isLoaded = true;
		}
	}

}
