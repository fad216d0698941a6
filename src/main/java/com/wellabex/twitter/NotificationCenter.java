/*
 * Asks the service for FOLLOWING_USERS when created and shows the matching broadcast reply through
 * NotificationAdapter, using the shared ImageCache. The receiver is registered before the request
 * is sent, so the reply cannot arrive unheard. It stays registered until onDestroy, so a reply
 * that comes while the screen is in the background still fills the list.
 */
package com.wellabex.twitter;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.wellabex.twitter.adapter.NotificationAdapter;
import com.wellabex.twitter.service.TwitterEventService;
import com.wellabex.twitter.text.ImageCache;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the notification settings of the followed users of the current account.
 */
public class NotificationCenter extends ListActivity {
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("what", 0) == TwitterEventService.FOLLOWING_USERS) {
				// The extra must be a mutable list, because nulls are removed from it in place
				// before it goes to the adapter.
				ArrayList<?> users = (ArrayList<?>) intent.getSerializableExtra("notifications");
				// a followed id whose user is no longer cached has no settings to show
				users.removeAll(Collections.singleton(null));
				setListAdapter(new NotificationAdapter(NotificationCenter.this, users, ImageCache.instance));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(responseReceiver, new IntentFilter("com.wellabex.twitter.response"), "com.wellabex.twitter.permission.RESPONSE", null);
		startService(IntentFactory.createRequest(TwitterEventService.FOLLOWING_USERS));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(responseReceiver);
	}
}
