package com.wellabex.twitter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.IntentFactory;
import com.wellabex.twitter.MyApplication;

 /**
  * Sends a subscribe request for the owner's list id to the service. It then closes the dialog and
  * sets MyApplication.listsChanged, the same way the unsubscribe listener does.
  */
 class SubscribeListener implements View.OnClickListener {
	 private final Dialog dialog;
	 final UserListDialog owner;
		
		@Override
		public void onClick(View v) {
			// subscribe to the list
			Intent intent = IntentFactory
					.createRequest(45);
			intent.putExtra("listId", owner.userList.getId());
			owner.context.startService(intent);
			dialog.dismiss();
			MyApplication.listsChanged = true;
		}

		SubscribeListener(UserListDialog owner, Dialog dialog) {
		this.owner=owner;
		this.dialog = dialog;
		
	}
	}
