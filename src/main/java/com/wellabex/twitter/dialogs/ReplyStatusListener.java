/*
 * Handles the reply button of the status dialog: it opens PostActivity with the author's screen
 * name and the status id, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.PostActivity;

 class ReplyStatusListener implements View.OnClickListener {
	 private final AlertDialog dialog;
	 final StatusDialog owner;
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(owner.context, PostActivity.class);
			// For a retweet, both the screen name and the id come from the retweeted original, so
			// the reply targets the original tweet.
			intent.putExtra("screenName", owner.getAuthorScreenName());
			owner.putStatusId(intent);
			owner.context.startActivity(intent);
			dialog.dismiss();
		}

		ReplyStatusListener(StatusDialog owner, AlertDialog dialog) {
		this.owner=owner;
		this.dialog = dialog;
	}
	}
