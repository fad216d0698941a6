/*
 * Runs a topic search from SearchFragment's box. It caches the query and opens SingleListActivity
 * with code 19 and the topic; an empty box does nothing.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.SingleListActivity;
import com.wellabex.twitter.text.ImageCache;

class TopicSearchClickListener implements View.OnClickListener {

	final SearchFragment fragment;

	TopicSearchClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.topic = fragment.searchEdit.getText().toString();
		if (fragment.topic.length() != 0) {
			ImageCache.instance.addCachedSearch(fragment.topic);
			// Only topics longer than two characters that are not already in history go to the top
			// of the suggestions. For example, "ab" is cached and searched but not suggested.
			if (fragment.topic.length() > 2 && !fragment.history.contains(fragment.topic)) {
				fragment.suggestionAdapter.insert(fragment.topic, 0);
				fragment.history.add(fragment.topic);
			}
			Intent intent = new Intent(fragment.getActivity(),
					SingleListActivity.class);

			intent.putExtra("what", 19);
			intent.putExtra("topic", fragment.topic);
			fragment.startActivity(intent);
		}
	}
}
