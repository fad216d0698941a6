/*
 * Opens ProfileActivity for the row's user when the avatar is clicked. It passes only the screen
 * name, as the "screenName" extra, and starts the activity through the adapter's context.
 */
package com.wellabex.twitter.adapter;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.ProfileActivity;
import com.wellabex.twitter.model.CachedUser;

class NotificationProfileListener implements View.OnClickListener {
	final NotificationAdapter adapter;
	private final CachedUser user;
	NotificationProfileListener(NotificationAdapter adapter, CachedUser user) {
		this.adapter = adapter;
		this.user = user;
	}
	
	@Override
	public void onClick(View v) {
		Intent profileIntent = new Intent(this.adapter.context, ProfileActivity.class);
		profileIntent.putExtra("screenName", user.getScreenName());
		this.adapter.context.startActivity(profileIntent);
	}
}
