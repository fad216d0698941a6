/*
 * Shows the names from ImageCache's mention list as a plain list and waits for a tap. A tap either
 * returns the name to the caller or opens DirectMessageActivity with it, and the screen closes in
 * both cases.
 */
package com.wellabex.twitter;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellabex.twitter.text.ImageCache;

import java.util.ArrayList;

/**
 * Lists the screen names collected from the timelines. The picked name goes back to the caller as
 * the result's action, or, when started with what 1, opens a direct message to it.
 */
public class ChooseMentionActivity extends ListActivity {
	private ArrayList<String> names;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same list object backs the ArrayAdapter, so the position passed to onListItemClick
		// indexes the name shown in that row.
		names = ImageCache.instance.getMentionSearches();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		if (names.isEmpty()) {
			Toast.makeText(this, "No names collected yet.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String screenName = names.get(position);
		if (getIntent().getIntExtra("what", 0) == 1) {
			startActivity(new Intent(this, DirectMessageActivity.class).putExtra("screenName", screenName));
		} else {
			// The name is the result intent's action rather than an extra, so the caller reads it
			// with getAction().
			setResult(RESULT_OK, new Intent(screenName));
		}
		finish();
	}
}
