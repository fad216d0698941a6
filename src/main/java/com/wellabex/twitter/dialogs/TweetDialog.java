/*
 * Opens an action dialog for a search-result Tweet on a long press. It reuses the status dialog
 * layout but keeps only quote, retweet, reply and share, each bound to a Tweet-specific listener
 * that reads this object's context and tweet.
 */
package com.wellabex.twitter.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.twitter.R;

import twitter4j.Tweet;

public class TweetDialog implements View.OnLongClickListener {
	Context context;
	Tweet tweet;
	
	public TweetDialog(Context context, Tweet tweet){
		this.context = context;
		this.tweet = tweet;
	}

	@Override
	public boolean onLongClick(View v){
		// The layout is the same R.layout.dialog as StatusDialog, so its ids match.
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
		TextView info = (TextView) layout.findViewById(R.id.via);
		// HTML tags are stripped from the source, so <b>web</b> becomes web.
		info.setText("Via " + tweet.getSource().replaceAll("<[^>]+>", ""));
		// Favorite, unfavorite and delete are always removed for tweets, whatever the tweet's
		// author or state.
		layout.removeView(layout.findViewById(R.id.favorite));
		layout.removeView(layout.findViewById(R.id.unfavorite));
		layout.removeView(layout.findViewById(R.id.delete));
		layout.findViewById(R.id.quote).setOnClickListener(new QuoteTweetListener(this,dialog));
		layout.findViewById(R.id.retweet).setOnClickListener(new RetweetTweetListener(this,dialog));
		layout.findViewById(R.id.reply).setOnClickListener(new ReplyTweetListener(this,dialog));
		layout.findViewById(R.id.share).setOnClickListener(new ShareTweetListener(this,dialog));
		dialog.show();
		// Returning true consumes the long press.
		return true;
	}

}
