/*
 * Handles the send button of the direct-message dialog: it opens DirectMessageActivity addressed
 * to the other party of the conversation, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.DirectMessageActivity;

 class ReplyMessageListener implements View.OnClickListener {
	 private final Dialog dialog;
	 final DirectMessageDialog owner;

	 ReplyMessageListener(DirectMessageDialog owner, Dialog dialog) {
		this.owner=owner;
		this.dialog = dialog;
	}
		@Override
		public void onClick(View v) {
			Intent i = new Intent(owner.context, DirectMessageActivity.class);
			// If the sender is the current user, the recipient is chosen, otherwise the sender;
			// for example, a message sent by the user to abc goes to abc.
			i.putExtra(
					"screenName",
					owner.message.getSenderScreenName().equals(owner.session.getCurrentUser()) ? owner.message
							.getRecipientScreenName() : owner.message.getSenderScreenName());
			owner.context.startActivity(i);
			dialog.dismiss();
		}
	}
