/*
 * Dialog button handler that writes PostActivity's current text to its Preferences as the draft.
 * The write happens before finish, so it is stored before the screen closes.
 */
package com.wellabex.twitter;

import android.content.DialogInterface;

/**
 * "Yes" of the save-draft dialog: stores the text as the draft and leaves.
 */
class SaveDraftListener implements DialogInterface.OnClickListener {

	final PostActivity postActivity;

	SaveDraftListener(PostActivity postActivity) {
		this.postActivity = postActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		postActivity.settings.setDraft(postActivity.postText.getText().toString());
		postActivity.finish();
	}
}
