package com.wellabex.twitter.adapter;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;

import com.wellabex.twitter.model.CachedUser;

/**
 * Previews the sound stored in the user's ringtone URI. Nothing plays when no ringtone resolves
 * from it.
 */
class PlayRingtoneListener implements View.OnClickListener {
	final NotificationAdapter adapter;
	private final CachedUser user;
	PlayRingtoneListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	@Override
	public void onClick(View v) {
		Ringtone tone = RingtoneManager.getRingtone(this.adapter.context, user.getRingtoneUri());
		if (tone != null)
			tone.play();
	}
}
