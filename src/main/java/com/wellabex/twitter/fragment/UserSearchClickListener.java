/*
 * Runs a user-name search from SearchFragment's box. It caches the query and opens
 * SingleListActivity with code 20 and the name; an empty box does nothing.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.SingleListActivity;
import com.wellabex.twitter.text.ImageCache;

class UserSearchClickListener implements View.OnClickListener {
	final SearchFragment fragment;

	UserSearchClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.userName = fragment.searchEdit.getText().toString();
		if (fragment.userName.length() != 0) {
			ImageCache.instance.addCachedSearch(fragment.userName);

			Intent intent = new Intent(fragment.getActivity(),
					SingleListActivity.class);
			intent.putExtra("what", 20);
			intent.putExtra("userName", fragment.userName);
			fragment.startActivity(intent);
			
			// After launching, the keyboard is hidden and focus moves to the trend list, away from
			// the box.
			fragment.inputMethodManager.hideSoftInputFromWindow(fragment.searchEdit.getWindowToken(), 0);
			fragment.recentSearchList.requestFocus();
		}
	}
}
