/*
 * On click, sends the trend name with its hash prefix removed by TweetLinkifier to the image
 * cache's cached searches. It then opens SingleListActivity with "what" set to 19 and the trend as
 * "topic".
 */
package com.wellabex.twitter.adapter;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.SingleListActivity;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.TweetLinkifier;

class TrendClickListener implements View.OnClickListener {

	private final String trend;

	final TrendAdapter adapter;

	TrendClickListener(TrendAdapter adapter, String trend) {
		this.adapter = adapter;
		this.trend = trend;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context,
				SingleListActivity.class);
		intent.putExtra("what", 19);
		intent.putExtra("topic", trend);
		ImageCache.instance.addCachedSearch(TweetLinkifier
				.removeHashPrefix(trend));
		adapter.context.startActivity(intent);
	}
}
