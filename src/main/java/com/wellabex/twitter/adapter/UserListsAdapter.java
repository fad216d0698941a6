/*
 * Shows user lists backed by the caller's ArrayList, which replaceLists refills in place. Each row
 * shows the list name and its owner's screen name, opens the list on a click, and shows a
 * UserListDialog on a long click.
 */
package com.wellabex.twitter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellabex.twitter.R;
import com.wellabex.twitter.dialogs.UserListDialog;

import java.util.ArrayList;

import twitter4j.UserList;

public class UserListsAdapter extends BaseAdapter {

	Activity activity;
	ArrayList lists;

	
	public UserListsAdapter(Activity activity, ArrayList lists) {
		this.activity = activity;
		this.lists = lists;
	}
	
	/**
	 * Clearing and refilling keeps the same ArrayList instance, so the caller still shares it; if
	 * the argument is that same list, clear empties it and nothing is added back.
	 */
	public void replaceLists(ArrayList lists) {
		this.lists.clear();
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((UserList)lists.get(position)).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		UserList list = (UserList) getItem(position);
		// There is no view holder here, so the two text views are looked up again on every bind.
		if (v == null) {
			v = View.inflate(activity, R.layout.my_list_item, null);
		}
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(list.getName());
		
		textView = (TextView) v.findViewById(R.id.textView2);
		textView.setText(list.getUser().getScreenName());
		
		// New listeners are built on every bind, so a recycled row acts on the list it now shows.
		v.setOnClickListener(new UserListClickListener(this, list));
		v.setOnLongClickListener(new UserListDialog(activity, list));
		return v;
	}
	
}
