/*
 * On long press, opens PostActivity with the trend as the "quote" extra; returning true marks the
 * long press as handled, so no click follows it.
 */
package com.wellabex.twitter.adapter;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.PostActivity;

class TrendLongClickListener implements View.OnLongClickListener {

	private final String trend;

	final TrendAdapter adapter;

	TrendLongClickListener(TrendAdapter adapter, String trend) {
		this.adapter = adapter;
		this.trend = trend;
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(adapter.context, PostActivity.class);
		intent.putExtra("quote", trend);
		adapter.context.startActivity(intent);
		return true;
	}
}
