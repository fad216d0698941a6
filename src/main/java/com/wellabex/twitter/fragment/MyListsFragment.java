/*
 * Shows one screen name's lists in a ListView and opens that name's favorites on request. The
 * lists come from a background service: requestAllLists sends the request, and the answer comes
 * back through handleResponse. The view and adapter are built once in onCreateView, and
 * handleResponse refills that adapter. The loaded flag, which setScreenName resets, and the
 * app-wide MyApplication.listsChanged flag together decide whether a new fetch is sent.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellabex.twitter.IntentFactory;
import com.wellabex.twitter.MyApplication;
import com.wellabex.twitter.R;
import com.wellabex.twitter.SingleListActivity;
import com.wellabex.twitter.adapter.UserListsAdapter;

import java.util.ArrayList;

public class MyListsFragment extends ServiceFragment implements View.OnClickListener {
	ListView listView;
	TextView favoritesView;
	UserListsAdapter adapter;
	View rootView;
	ProgressBar progressBar;
	/**
	 * Set by requestAllLists and cleared by setScreenName, so the same name is not fetched twice
	 * in a row.
	 */
	boolean loaded;
	String screenName;

	public MyListsFragment(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Sends request 23 only on the first call after construction or setScreenName, or when
	 * MyApplication.listsChanged is set. That flag is cleared here, so setting it once forces
	 * exactly one reload.
	 */
	public void requestAllLists() {
		if (!loaded || MyApplication.listsChanged) {
			loaded = true;
			MyApplication.listsChanged = false;
			Intent intent = IntentFactory.createRequest(23);
			intent.putExtra("screenName", screenName);
			getActivity().startService(intent);
			System.out.println("getting all list");
		}
	}

	@Override
	public void handleResponse(Intent intent) {
		// handleResponse uses progressBar and adapter, which onCreateView creates, so a reply must
		// not arrive before the view is built.
		progressBar.setVisibility(View.INVISIBLE);

		ArrayList lists = (ArrayList) intent
				.getSerializableExtra("allLists");
		// A missing result leaves the lists already in the adapter as they are; an empty one
		// clears them.
		if (lists != null)
			adapter.replaceLists(lists);

	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		// Clearing loaded makes the next requestAllLists fetch the new name's lists even when
		// listsChanged is false.
		loaded = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorites:
			Intent intent = new Intent(getActivity(), SingleListActivity.class);
			// The favorites screen gets code 18 and this fragment's current screen name.
			intent.putExtra("what", 18);
			intent.putExtra("screenName", screenName);
			startActivity(intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once per fragment instance. Later calls detach the cached view
		// from its old parent and return it, because a view that still has a parent cannot be
		// added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pager_my_list,
					container, false);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			favoritesView = (TextView) rootView.findViewById(R.id.favorites);
			favoritesView.setOnClickListener(this);
			listView = (ListView) rootView.findViewById(R.id.list_list);
			// The adapter starts empty until handleResponse fills it through replaceLists.
			adapter = new UserListsAdapter(getActivity(),
					new ArrayList<>());
			listView.setAdapter(adapter);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}
}
