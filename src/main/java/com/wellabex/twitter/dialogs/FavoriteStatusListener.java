/*
 * Handles the favorite button of the status dialog: it sends the whole Status object under
 * "status" with IntentFactory code 32 to a service, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

 class FavoriteStatusListener implements View.OnClickListener {
	 private final AlertDialog dialog;
	 final StatusDialog owner;
		
			
		
		@Override
		public void onClick(View v) {
			// add the status to favorites
			Intent intent = IntentFactory.createRequest(32);
			// The full status is passed rather than an id, unlike the delete and retweet
			// listeners.
			intent.putExtra("status", owner.status);
			owner.context.startService(intent);
			dialog.dismiss();

		}

		FavoriteStatusListener(StatusDialog owner, AlertDialog dialog) {
		this.owner=owner;
		this.dialog = dialog;
		}
	}
