/*
 * Button handler for the tweet dialog. It turns the owner's tweet into a plain-text ACTION_SEND,
 * offers it through the system chooser, then closes the dialog.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class ShareTweetListener implements View.OnClickListener {
	final TweetDialog owner;
	private final AlertDialog dialog;

	ShareTweetListener(TweetDialog owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// Plain text made of the author, the quoted tweet text, a status link built from the
		// screen name and id, then a fixed footer.
		share.putExtra(Intent.EXTRA_TEXT, "Tweet from " + owner.tweet.getFromUser() + ":\n" + "\"" + owner.tweet.getText() + "\"\n" + "http://twitter.com/#!/" + owner.tweet.getFromUser() + "/status/" + owner.tweet.getId() + "\nShared via Sampleworks\nhttps://market.android.com/details?id=com.sampleworks.twitter");
		// The chooser lets the user pick any app that accepts ACTION_SEND plain text.
		owner.context.startActivity(Intent.createChooser(share, "Share to"));
		// The chooser was started on the line before, so the dialog closes whether or not an app
		// is then picked.
		dialog.dismiss();
	}
}
