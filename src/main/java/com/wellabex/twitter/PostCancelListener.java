/*
 * Dialog button handler that closes PostActivity without writing anything to the stored draft.
 */
package com.wellabex.twitter;

import android.content.DialogInterface;

/**
 * "No" of the save-draft dialog: leaves without saving.
 */
class PostCancelListener implements DialogInterface.OnClickListener {

	final PostActivity postActivity;

	PostCancelListener(PostActivity postActivity) {
		this.postActivity = postActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		postActivity.finish();
	}
}
