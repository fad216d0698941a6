/*
 * Handles the delete button of the direct-message dialog: it builds a service request with
 * IntentFactory code 44, adds the message id and starts the service.
 */
package com.wellabex.twitter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

 class DeleteMessageListener implements View.OnClickListener {
	 private final Dialog dialog;
	 final DirectMessageDialog owner;

	 DeleteMessageListener(DirectMessageDialog owner, Dialog dialog) {
		this.owner=owner;
		this.dialog = dialog;

	}
		@Override
		public void onClick(View v) {
			// delete the direct message
			Intent intent = IntentFactory
					.createRequest(44);
			intent.putExtra("messageId", owner.message.getId());
			owner.context.startService(intent);
			// The dialog is closed right after the request is handed off, without waiting for the
			// service's result.
			dialog.dismiss();

		}
	}
