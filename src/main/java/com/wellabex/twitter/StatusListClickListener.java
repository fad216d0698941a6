/*
 * Dialog button handler that only dismisses the dialog, leaving StatusListActivity as it was.
 */
package com.wellabex.twitter;

import android.content.DialogInterface;

/**
 * "No" of the exit dialog: closes the dialog and keeps the app open.
 */
class StatusListClickListener implements DialogInterface.OnClickListener {

	final StatusListActivity statusListActivity;

	StatusListClickListener(StatusListActivity statusListActivity) {
		this.statusListActivity = statusListActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
