/*
 * Handles the unfavorite button of the status dialog: it sends the whole Status object under
 * "status" with IntentFactory code 38 to a service, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;

class UnfavoriteStatusListener implements View.OnClickListener {

	
	private final AlertDialog dialog;
	final StatusDialog owner;

	UnfavoriteStatusListener(StatusDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// remove the status from favorites
		Intent intent = IntentFactory.createRequest(38);
		// This mirrors FavoriteStatusListener, passing the full status rather than an id.
		intent.putExtra("status", owner.status);
		owner.context.startService(intent);
		dialog.dismiss();

	}
}
