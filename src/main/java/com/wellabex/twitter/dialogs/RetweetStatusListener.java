/*
 * Handles the retweet button of the status dialog: it sends an IntentFactory code-24 request to a
 * service, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

class RetweetStatusListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final StatusDialog owner;
	
	RetweetStatusListener(StatusDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// retweet the status
		Intent intent = IntentFactory.createRequest(24);
		// putStatusId substitutes the original's id for a retweet, so the original is retweeted
		// rather than the retweet.
		owner.putStatusId(intent);
		owner.context.startService(intent);
		dialog.dismiss();
	}
}
