/*
 * The constructor does all the work in one pass: it finds the row's child views by id, records the
 * screen name's starting colour, enables link taps in the status text and tags the row with the
 * holder. The fields are package-visible, so classes in the same package can read and change them
 * directly.
 */
package com.wellabex.twitter.adapter;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.twitter.R;

/**
 * Caches the child views of a status row. It is stored as the row's tag so recycled rows skip the
 * findViewById lookups.
 */
class StatusViewHolder {

	TextView userNameView;

    int screenNameColor;

	TextView screenNameView;

	TextView statusTextView;

	ImageView avatarView;

	TextView timeView;

	TextView viaView;

	/**
	 * True while the shared AdView sits in this row's adLayout.
	 */
	boolean adAttached;

	LinearLayout adLayout;

	ImageView retweeterView;

	View nameLayout;
    View itemLayout;

	public StatusViewHolder(View view) {
		screenNameView = (TextView) view.findViewById(R.id.screen_name);
        // Read before any recoloring, so rows that are not verified can be reset to this color.
        screenNameColor = screenNameView.getTextColors().getDefaultColor();
		userNameView = (TextView) view.findViewById(R.id.user_name);
		statusTextView = (TextView) view.findViewById(R.id.status_text);
		// Makes the linkified spans in the status text respond to taps.
		statusTextView.setMovementMethod(LinkMovementMethod.getInstance());
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		viaView = (TextView) view.findViewById(R.id.via);
		timeView = (TextView) view.findViewById(R.id.tweet_time);
		retweeterView = (ImageView) view.findViewById(R.id.retweeter);
		// The container that adAttached refers to; the shared AdView is placed in this layout.
		adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
		nameLayout = view.findViewById(R.id.name_layout);
        itemLayout = view.findViewById(R.id.StatusListItem1);
		// The tag is set last, after every field is filled, so a holder read back from a row is
		// complete.
		view.setTag(this);
	}
}
