/*
 * Routes home-timeline replies by their "what" code. Code 37 removes a status, 2 appends an older
 * page, 1 loads new tweets with a toast, 15 replaces the whole list and 41 drops deleted tweets. A
 * pending action set before the fragment resumes makes onResume send a refresh or load-more
 * request once, then clears it. The adapter gets the activity's ad view, and a pending ad is
 * loaded once scrolling stops.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.wellabex.twitter.StatusListActivity;

import java.util.List;

import twitter4j.Status;

public class StatusListFragment extends PagedStatusListFragment {
	public static final int MODE_REFRESH = 1;
	public static final int MODE_LOAD_MORE = 2;

	/**
	 * 0 means none, otherwise MODE_REFRESH or MODE_LOAD_MORE; the next onResume uses it up.
	 */
	private int pendingAction;

	public void setPendingAction(int pendingAction) {
		this.pendingAction = pendingAction;
	}

	@Override
	public void handleResponse(Intent intent) {
		int whatNow = intent.getIntExtra("what", 0);
		switch (whatNow) {
		case 37:
			removeStatus(intent);
			break;
		case 2:
			appendStatuses(intent);
			break;
		case 1: {
			List newStatuses = loadStatuses(intent);
			String text;
			if (newStatuses.size() == 1) {
				Status status = (Status) newStatuses.get(0);
				if (status.isRetweet()) {
					text = "new Retweet from " + status.getUser().getScreenName();
				} else {
					text = "new Tweet from " + status.getUser().getScreenName();
				}
			} else {
				text = "Got " + newStatuses.size() + " new tweets";
			}
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			break;
		}
		case 15: {
			// A non-empty batch replaces everything, while an empty one leaves the list and maxId
			// as they were; clear zeroes newItemCount first, so prepending onto the empty list
			// keeps it at 0.
			List newStatuses = (List) intent.getSerializableExtra("statusList");
			if (newStatuses.size() != 0) {
				adapter.clear();
				adapter.prependStatuses(newStatuses);
				adapter.notifyDataSetChanged();
				maxId = ((Status) newStatuses.get(newStatuses.size() - 1)).getId() - 1;
				canLoadMore = true;
			}
			break;
		}
		case 41: {
			removeDeletedStatuses(intent);
			break;
		}
		}
		// The spinner is hidden only once some page has set maxId.
		if (maxId != 0) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	void handleLoad(Intent intent) {
		intent.putExtra("what", 2);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Casts the host to StatusListActivity, so this fragment must live in that activity.
		adapter.setAdView(((StatusListActivity) getActivity()).adView);
		adapter.setTracking(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		switch (pendingAction) {
		case MODE_REFRESH: {
			Intent intent = new Intent("com.wellabex.twitter.request");
			intent.putExtra("what", 15);
			getActivity().startService(intent);
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
		case MODE_LOAD_MORE:
			// Sends code 26 when no page has set maxId yet, and code 9 otherwise.
			if (maxId == 0) {
				Intent intent = new Intent("com.wellabex.twitter.request");
				intent.putExtra("what", 26);
				getActivity().startService(intent);
			} else {
				Intent intent = new Intent("com.wellabex.twitter.request");
				intent.putExtra("what", 9);
				getActivity().startService(intent);
			}
			break;
		}
		// Reset so the action runs only once.
		pendingAction = 0;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A pending ad is loaded only once scrolling has stopped.
		if(adapter.isAdPending()&&scrollState==SCROLL_STATE_IDLE){
			adapter.loadAd();
		}		
	}
}
