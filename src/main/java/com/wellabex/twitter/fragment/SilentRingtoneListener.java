/*
 * Handles the Silent button of ProfileDetailFragment's ringtone picker. It stores the title Silent
 * and an empty URI in the fragment's notification settings, and the play button then skips that
 * URI.
 */
package com.wellabex.twitter.fragment;

import android.content.DialogInterface;
import android.net.Uri;

class SilentRingtoneListener implements DialogInterface.OnClickListener {
	final ProfileDetailFragment detailFragment;

	SilentRingtoneListener(ProfileDetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		detailFragment.ringtoneTitleView.setText("Silent");
		detailFragment.notificationSettings.setRingtoneTitle("Silent");
		detailFragment.notificationSettings.setRingtoneUri(Uri.parse(""));
	}
}
