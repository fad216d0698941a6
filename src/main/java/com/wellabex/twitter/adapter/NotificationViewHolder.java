/*
 * Finds the controls of one notification row once and stores itself as the row's tag.
 * NotificationAdapter.getView reads it back from a recycled view and then rebinds every control.
 */
package com.wellabex.twitter.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.wellabex.twitter.R;

class NotificationViewHolder {
	Button disableButton;
	Button pickButton;
	Button playButton;
	CheckBox includeRetweetCheck;
	CheckBox vibrateCheck;
	ImageView avatarView;

	public NotificationViewHolder(View v) {
		disableButton = (Button) v.findViewById(R.id.disable);
		pickButton = (Button) v.findViewById(R.id.pick);
		playButton = (Button) v.findViewById(R.id.play);
		includeRetweetCheck = (CheckBox) v.findViewById(R.id.include_rt_check);
		vibrateCheck = (CheckBox) v.findViewById(R.id.vibrate_check);
		avatarView = (ImageView) v.findViewById(R.id.avatar);
		// The tag is what getView casts back to this holder; a view inflated elsewhere without it
		// would return null from getTag.
		v.setTag(this);
	}
}
