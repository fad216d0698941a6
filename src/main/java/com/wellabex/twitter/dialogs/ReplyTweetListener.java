/*
 * Button handler for the tweet dialog. It reads the tweet and context from its TweetDialog owner
 * at click time and builds a PostActivity intent from them. It starts that screen and then closes
 * the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.PostActivity;

/**
 * Click handler that opens the compose screen as a reply to the dialog's tweet.
 */
class ReplyTweetListener implements View.OnClickListener {
	final TweetDialog owner;
	private final AlertDialog dialog;

	ReplyTweetListener(TweetDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(owner.context, PostActivity.class);
		// Passes the author's screen name and the status id so the compose screen knows what it is
		// replying to.
		i.putExtra("screenName", owner.tweet.getFromUser());
		i.putExtra("statusId", owner.tweet.getId());
		owner.context.startActivity(i);
		// The dialog is closed only after the compose screen has been started.
		dialog.dismiss();
	}
}
