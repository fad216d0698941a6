/*
 * Opens the web link of the user that the profile fragment holds, by starting a view activity
 * through that fragment.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the shown user's web link.
 */
class WebLinkClickListener implements View.OnClickListener {
	final ProfileDetailFragment detailFragment;

	WebLinkClickListener(ProfileDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		// The URL is read when the click happens, so it follows whichever user the fragment holds
		// at that moment.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(detailFragment.user.getURL().toString()));
		detailFragment.startActivity(intent);
	}
}
