/*
 * Dialog button handler that finishes the given StatusListActivity. StatusListActivity attaches it
 * to the Yes button of its exit dialog.
 */
package com.wellabex.twitter;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final StatusListActivity statusListActivity;

	ExitClickListener(StatusListActivity statusListActivity) {
		this.statusListActivity = statusListActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		statusListActivity.finish();
	}
}
