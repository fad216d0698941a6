/*
 * Opens SingleListActivity for the clicked list, passing "what" as 22 together with the list id.
 * It starts the activity from the adapter's activity, read through a package-private field.
 */
package com.wellabex.twitter.adapter;

import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.SingleListActivity;

import twitter4j.UserList;

class UserListClickListener implements View.OnClickListener  {
	final UserListsAdapter adapter;
	private final UserList userList;
	
	UserListClickListener(UserListsAdapter adapter, UserList userList) {
		this.adapter = adapter;
		this.userList = userList;
	}
	
	@Override
	public void onClick(View v) {
		Intent listIntent = new Intent(adapter.activity, SingleListActivity.class);
		listIntent.putExtra("what", 22);
		listIntent.putExtra("listId", userList.getId());
		adapter.activity.startActivity(listIntent);
	}
}
