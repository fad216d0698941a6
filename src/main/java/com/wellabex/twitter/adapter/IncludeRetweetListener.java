package com.wellabex.twitter.adapter;

import android.widget.CompoundButton;

import com.wellabex.twitter.model.CachedUser;

/**
 * Stores the checkbox state through setIncludeRetweets and sends the updated user to the service
 * at once.
 */
class IncludeRetweetListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationAdapter adapter;

	private final CachedUser user;
	IncludeRetweetListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.user.setIncludeRetweets(isChecked);
		this.adapter.sendNotification(user);
	}
}
