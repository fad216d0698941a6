/*
 * Handles the delete button of the status dialog: it builds a service request with IntentFactory
 * code 37, adds the status id and starts the service.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

class DeleteStatusListener implements View.OnClickListener {
	
	private final AlertDialog dialog;
	final StatusDialog owner;


	DeleteStatusListener(StatusDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// delete the status
		Intent intent = IntentFactory.createRequest(37);
		// This uses status.getId() directly, unlike putStatusId, so for a retweet the retweet's
		// own id is sent.
		intent.putExtra("statusId", owner.status.getId());
		owner.context.startService(intent);
		dialog.dismiss();

	}
}
