/*
 * Lists users with per-user notification settings and connects each row's controls to small
 * listener classes, each holding this adapter and the row's CachedUser. A listener edits the
 * CachedUser and then calls sendNotification, which hands the whole user to the service.
 * ringtoneManager is shared state: PickRingtoneListener creates it before showing its dialog, and
 * RingtoneSelectListener reads it when an entry is chosen.
 */
package com.wellabex.twitter.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellabex.twitter.R;
import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.text.ImageCache;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

	ArrayList notifications;
	Context context;
	ImageCache imageLoader;
	/**
	 * Null until some row's pick button is clicked, and replaced with a new manager on every such
	 * click.
	 */
	RingtoneManager ringtoneManager;

	public NotificationAdapter(Context context, ArrayList notifications, ImageCache imageLoader) {
		this.context = context;
		this.notifications = notifications;
		this.imageLoader = imageLoader;
	}

	/**
	 * Every settings change ends here. It starts the service for action
	 * "com.wellabex.twitter.request" with what=8, and the whole user goes along as an extra.
	 */
	final void sendNotification(CachedUser user) {
		Intent request = new Intent("com.wellabex.twitter.request");
		request.putExtra("what", 8);
		request.putExtra("notification", user);
		context.startService(request);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the cached users' ids.
		return ((CachedUser)notifications.get(position)).getUserId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CachedUser user = (CachedUser) notifications.get(position);
		NotificationViewHolder holder= null;
		if (v == null) {
			v = View.inflate(context, R.layout.notification_list_item, null);
			holder = new NotificationViewHolder(v);
		}
		else 
			holder = (NotificationViewHolder) v.getTag();

		// New listeners are built on every bind, so a recycled row's controls act on the user it
		// now shows.
		holder.disableButton.setOnClickListener(new NotificationRemoveListener(this, user));
		holder.avatarView.setTag(user.getProfileImageUrl());
		imageLoader.loadImage(holder.avatarView);
		holder.avatarView.setOnClickListener(new NotificationProfileListener(this, user));
		// The row's earlier listeners are dropped before the checkboxes show this user's settings.
		holder.includeRetweetCheck.setOnCheckedChangeListener(null);
		holder.vibrateCheck.setOnCheckedChangeListener(null);
		// With the listeners detached, these setChecked calls fire neither IncludeRetweetListener
		// nor VibrateListener, so binding a row sends nothing to the service.
		holder.includeRetweetCheck.setChecked(user.isIncludeRetweets());
		holder.vibrateCheck.setChecked(user.isVibrate());
		holder.includeRetweetCheck.setOnCheckedChangeListener(new IncludeRetweetListener(this, user));
		holder.vibrateCheck.setOnCheckedChangeListener(new VibrateListener(this, user));
		holder.playButton.setOnClickListener(new PlayRingtoneListener(this, user));
		holder.pickButton.setOnClickListener(new PickRingtoneListener(this, user));
		return v;
	}
}
