/*
 * Handles the retweet button of the tweet dialog: it uses the same request code, 24, as the status
 * version and passes the tweet's id directly as "statusId".
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

class RetweetTweetListener implements View.OnClickListener {

		final TweetDialog owner;
		private final AlertDialog dialog;

		RetweetTweetListener(TweetDialog owner, AlertDialog dialog) {
		this.owner=owner;
		this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// retweet the tweet
			Intent intent = IntentFactory.createRequest(24);
			intent.putExtra("statusId", owner.tweet.getId());
			owner.context.startService(intent);
			// The dialog closes right after the request is handed to the service.
			dialog.dismiss();

		}
	}
