/*
 * Handles the quote button of the status dialog: it opens PostActivity with the text from
 * StatusDialog.getQuoteText under "quote", then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.PostActivity;

class QuoteStatusListener implements View.OnClickListener {

	private final AlertDialog dialog;
	final StatusDialog owner;
	

	QuoteStatusListener(StatusDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.context, PostActivity.class);
		// For a retweet, getQuoteText quotes the original author and text.
		intent.putExtra("quote", owner.getQuoteText());
		owner.context.startActivity(intent);
		dialog.dismiss();
	}
	
}
