/*
 * Opens the action dialog for a status on a long press. It inflates one shared layout, binds each
 * button to a listener that reads this object's context, status and session, and removes the
 * buttons that don't apply. The helper methods settle what a retweet means: replies, retweets and
 * quotes target the retweeted original.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.twitter.R;
import com.wellabex.twitter.adapter.StatusAdapter;
import com.wellabex.twitter.text.Preferences;

import twitter4j.Status;

public class StatusDialog implements View.OnLongClickListener {
	public static final String DELETE_LABEL = "Delete";
	public static final String REPLY_LABEL = "Reply";
	/**
	 * The share text appends the screen name and "/status/" plus the id to this prefix.
	 */
	public static final String TWITTER_STATUS_URL = "http://twitter.com/#!/";
	Context context;
	Status status;
	Preferences session;
	/**
	 * The adapter is stored but not read by the shown code.
	 */
	StatusAdapter adapter;
	public static final String FAVORITE_LABEL = "Favorite";
	public static final String REMOVE_FAVORITE_LABEL = "Remove Favorite";
	public static final String RETWEET_LABEL = "Retweet";
	public static final String QUOTE_LABEL = "Quote";
	public static final String SHARE_LABEL = "Share";
	public static final String SHARE_FOOTER = "Shared via Chirpdeck\n"
			+ "https://chirpdeck.example/app";

	public StatusDialog(Context context, Status status, Preferences session,
			StatusAdapter adapter) {
		this.context = context;
		this.status = status;
		this.session = session;
		this.adapter = adapter;
	}

	/**
	 * A retweet gives the original author's handle; otherwise it gives the status author's handle.
	 */
	final String getAuthorScreenName(){
		return status.isRetweet() ? status.getRetweetedStatus().getUser()
				.getScreenName() : status.getUser().getScreenName();
	}
	/**
	 * This puts the id under "statusId", using the original's id for a retweet, so reply and
	 * retweet act on the original tweet.
	 */
	final void putStatusId(Intent intent) {
		intent.putExtra(
				"statusId",
				status.isRetweet() ? status.getRetweetedStatus().getId()
						: status.getId());
	}

	final String getQuoteText() {
		String text = status.isRetweet() ? status.getRetweetedStatus()
				.getText() : status.getText();
		return "\"@" + getAuthorScreenName() + ": " + text + "\"";
	}

	/**
	 * Every listener shares this one dialog and dismisses it after acting.
	 */
	@Override
	public boolean onLongClick(View v) {
		LinearLayout layout = (LinearLayout) View.inflate(context,
				R.layout.dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
		TextView info = (TextView) layout.findViewById(R.id.via);
		layout.findViewById(R.id.reply).setOnClickListener(new ReplyStatusListener(this,dialog));
		View retweet = layout.findViewById(R.id.retweet);
		retweet.setOnClickListener(new RetweetStatusListener(this,dialog));
		View delete = layout.findViewById(R.id.delete);
		delete.setOnClickListener(new DeleteStatusListener(this,dialog));
		layout.findViewById(R.id.quote).setOnClickListener(new QuoteStatusListener(this,dialog));
		View favorite = layout.findViewById(R.id.favorite);
		favorite.setOnClickListener(new FavoriteStatusListener(this,dialog));
		View remove_favorite = layout.findViewById(R.id.unfavorite);
		remove_favorite.setOnClickListener(new UnfavoriteStatusListener(this,dialog));
		layout.findViewById(R.id.share).setOnClickListener(new ShareStatusListener(this,dialog));
		// own statuses can be deleted but not retweeted
		if (status.getUser().getScreenName().equals(session
				.getCurrentUser())) {
			layout.removeView(retweet);
		} else {
			layout.removeView(delete);
		}
		// Exactly one of the favorite and unfavorite buttons remains, chosen by the status's
		// favorited flag.
		if (status.isFavorited()) {
			layout.removeView(favorite);
		} else {
			layout.removeView(remove_favorite);
		}
		if (status.isRetweet()) {
			// A retweet shows the original's retweet count. Any other status shows its source with
			// HTML tags removed, so <b>web</b> becomes web.
			info.setText("Retweeted by "
					+ status.getRetweetedStatus().getRetweetCount() + "+ people");
		} else
			info.setText("Via " + status.getSource().replaceAll("<[^>]+>", ""));

		dialog.show();

		// Returning true consumes the long press so it is not treated further.
		return true;
	}

}
