/*
 * Handles the quote button of the tweet dialog: it opens PostActivity with the tweet's raw text
 * under "quote", then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.PostActivity;

class QuoteTweetListener implements View.OnClickListener {
	final TweetDialog owner;
	private final AlertDialog dialog;

	QuoteTweetListener(TweetDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.context, PostActivity.class);
		// Unlike the status version, the text is not wrapped in quotes or prefixed with the
		// author's handle.
		intent.putExtra("quote", owner.tweet.getText());
		owner.context.startActivity(intent);
		dialog.dismiss();
	}
}
