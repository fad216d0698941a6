/*
 * Caches the views of one search result row and stores itself as the row's tag, so
 * SearchResultsAdapter can reuse it.
 */
package com.wellabex.twitter.adapter;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.twitter.R;

class SearchItemViewHolder {
	TextView screenNameView;
	TextView textView;
	TextView timeView;
	LinearLayout adLayout;
	View nameLayout;
	/**
	 * Records whether this row's adLayout holds the shared AdView, so a recycled row can give it
	 * up before it is bound again.
	 */
	boolean adShown;

	public SearchItemViewHolder(View v) {
		screenNameView = (TextView)v.findViewById(R.id.screen_name);
		textView = (TextView)v.findViewById(R.id.status_text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		timeView = (TextView)v.findViewById(R.id.tweet_time);
		adLayout = (LinearLayout)v.findViewById(R.id.ad_layout);
		nameLayout = v.findViewById(R.id.name_layout);
		v.setTag(this);
	}
}
