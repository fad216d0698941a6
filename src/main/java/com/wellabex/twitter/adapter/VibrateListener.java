package com.wellabex.twitter.adapter;

import android.widget.CompoundButton;

import com.wellabex.twitter.model.CachedUser;

/**
 * Stores the checkbox state through setVibrate and sends the updated user to the service at once.
 */
class VibrateListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationAdapter adapter;
	private final CachedUser user;
	VibrateListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		user.setVibrate(isChecked);
		this.adapter.sendNotification(user);
	}
}
