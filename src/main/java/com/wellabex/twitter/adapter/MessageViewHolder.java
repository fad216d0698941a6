/*
 * Looks up the views of one message row once and attaches itself as the row's tag, so
 * MessageListAdapter.getView can take it from a recycled view instead of searching again.
 */
package com.wellabex.twitter.adapter;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellabex.twitter.R;

public class MessageViewHolder {
	TextView nameView;
	TextView messageView;
	ImageView avatarView;
	ImageView recipientAvatarView;
	TextView timeView;
	int defaultColor;

	public MessageViewHolder(final View v) {
		nameView = (TextView)v.findViewById(R.id.user_name);
		// Captures the name's default colour before any bind changes it, so names that are not
		// verified can be reset to it.
		defaultColor = nameView.getTextColors().getDefaultColor();
		messageView = (TextView)v.findViewById(R.id.message_text);
		// Without this movement method, the linkified spans in the message text would not react to
		// taps.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		avatarView = (ImageView)v.findViewById(R.id.avatar);
		recipientAvatarView = (ImageView)v.findViewById(R.id.reciever_avatar);
		timeView = (TextView)v.findViewById(R.id.tweet_time);
		v.setTag(this);
	}
}
