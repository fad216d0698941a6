package com.wellabex.twitter.adapter;

import android.view.View;

import com.wellabex.twitter.model.CachedUser;

/**
 * The service is sent the user with notifications already off, and only then is the row removed
 * and the list refreshed.
 */
class NotificationRemoveListener implements View.OnClickListener {
	final NotificationAdapter adapter;
	private final CachedUser user;

	NotificationRemoveListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	
	@Override
	public void onClick(View v) {
		user.setNotificationOn(false);
		adapter.sendNotification(user);
		this.adapter.notifications.remove(user);
		this.adapter.notifyDataSetChanged();
	}
}
