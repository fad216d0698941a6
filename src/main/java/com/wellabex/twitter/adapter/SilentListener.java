/*
 * Handles the Silent button of the ringtone dialog. It marks the user as silent and sends the user
 * through the adapter held by PickRingtoneListener.
 */
package com.wellabex.twitter.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import com.wellabex.twitter.model.CachedUser;

class SilentListener implements DialogInterface.OnClickListener {
	final PickRingtoneListener pickListener;

	private final CachedUser user;

	SilentListener(PickRingtoneListener pickListener, CachedUser user) {
		this.pickListener = pickListener;
		this.user = user;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		user.setRingtoneTitle("Silent");
		// An empty URI is what this class stores for silence; RingtoneSelectListener stores the
		// chosen ringtone's URI instead.
		user.setRingtoneUri(Uri.parse(""));
		pickListener.adapter.sendNotification(user);
	}
}
