/*
 * Caches the views of one user row and stores itself as the row's tag for UserListAdapter.
 */
package com.wellabex.twitter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellabex.twitter.R;

class UserViewHolder {
	TextView nameView;
	TextView screenNameView;
	int defaultColor;
	TextView bioView;
	TextView locationView;
	ImageView avatarView;

	public UserViewHolder(View v) {
		nameView = (TextView)v.findViewById(R.id.user_name);
		screenNameView = (TextView)v.findViewById(R.id.screen_name);
		// The default colour is read from the screen name view and later applied to both name
		// views for users who are not verified.
		defaultColor = this.screenNameView.getTextColors().getDefaultColor();
		bioView = (TextView)v.findViewById(R.id.bio);
		// The location text is shown in the view with id tweet_time.
		locationView = (TextView)v.findViewById(R.id.tweet_time);
		avatarView = (ImageView)v.findViewById(R.id.avatar);
		v.setTag(this);
	}
}
