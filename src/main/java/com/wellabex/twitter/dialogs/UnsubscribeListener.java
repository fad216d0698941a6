package com.wellabex.twitter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;
import com.wellabex.twitter.MyApplication;

/**
 * Asks the service to unsubscribe from the owner's list by its id. It then closes the dialog and
 * sets MyApplication.listsChanged.
 */
class UnsubscribeListener implements View.OnClickListener {
	private final Dialog dialog;
	final UserListDialog owner;

	UnsubscribeListener(UserListDialog owner, Dialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// unsubscribe from the list
		Intent intent = IntentFactory
				.createRequest(46);
		intent.putExtra("listId", owner.userList.getId());
		owner.context.startService(intent);
		dialog.dismiss();
		MyApplication.listsChanged = true;
	}
}
