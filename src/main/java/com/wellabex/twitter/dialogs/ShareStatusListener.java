/*
 * Handles the share button of the status dialog: it builds a plain-text summary of the status and
 * offers it through the system chooser for ACTION_SEND.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class ShareStatusListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final StatusDialog owner;

	ShareStatusListener(StatusDialog owner, AlertDialog dialog) {
	this.owner=owner;
	this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// For a retweet, every field comes from the retweeted original. The text reads Tweet from
		// Name(handle):, then the text in quotes on the next line, then TWITTER_STATUS_URL +
		// handle + "/status/" + id and SHARE_FOOTER, for example Tweet from A(abc), status 5 gives
		// .../abc/status/5.
		sendIntent.putExtra(Intent.EXTRA_TEXT, owner.status.isRetweet() ? "Tweet from "
				+ owner.status.getRetweetedStatus().getUser().getName() + "("
				+ owner.status.getRetweetedStatus().getUser().getScreenName()
				+ ")" + ":\n\""
				+ owner.status.getRetweetedStatus().getText() + "\"\n"+StatusDialog.TWITTER_STATUS_URL
				+ owner.status.getRetweetedStatus().getUser().getScreenName()
				+ "/status/" + owner.status.getRetweetedStatus().getId()
				+ "\n"+StatusDialog.SHARE_FOOTER : "Tweet from " + owner.status.getUser().getName()
				+ "(" + owner.status.getUser().getScreenName() + ")"
				+ ":\n\"" + owner.status.getText() + "\"\n"+StatusDialog.TWITTER_STATUS_URL
				+ owner.status.getUser().getScreenName() + "/status/" + owner.status.getId()+"\n"+StatusDialog.SHARE_FOOTER);
		// The chooser lets the user pick any app that accepts text/plain.
		owner.context.startActivity(Intent.createChooser(sendIntent, "Share to"));
		dialog.dismiss();
	}
}
