/*
 * Paged list of one screen name's statuses that also carries a banner ad. loadContent sends the
 * first request, with what 14 and the screen name, and builds the AdView. The same handleLoad
 * fills the older-page requests sent by the base class, and every reply arrives through
 * handleResponse.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Status list that also carries a banner ad. It loads statuses for one screen name and hides the
 * new-post button.
 */
public class UserTimelineFragment extends PagedStatusListFragment {
	String screenName;
	boolean requested;
	public AdView adView;

	public UserTimelineFragment(String screenName) {
		this.screenName=screenName;
	}

	@Override
	public void handleResponse(Intent intent) {
		// Every reply hides the progress bar, whatever its what code.
		progressBar.setVisibility(View.INVISIBLE);
		switch (intent.getIntExtra("what", 0)) {
		// statuses loaded
		case 14:
			// Code 14 answers both the first request and each older page through appendStatuses;
			// that method sets maxId and canLoadMore, so paging starts only after the first
			// non-empty batch.
			appendStatuses(intent);
			break;
		// status deleted
		case 37:
			removeStatus(intent);
		}
	}

	/**
	 * Runs its body only once per instance: the requested flag blocks a second status request, and
	 * the ad view is built only if none exists yet.
	 */
	public void loadContent() {
		if (!requested) {
			requested = true;
			Intent intent = new Intent("com.wellabex.twitter.request");
			handleLoad(intent);
			getActivity().startService(intent);
			if (adView == null) {
				adView = new AdView(getActivity(), AdSize.BANNER,
						"YOUR_ADMOB_PUBLISHER_ID");
				adView.loadAd(new AdRequest());
				adapter.setAdView(adView);
			}

		}
	}

	@Override
	void handleLoad(Intent intent) {
		intent.putExtra("what", 14);
		intent.putExtra("screenName", screenName);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=super.onCreateView(inflater, container, savedInstanceState);
		// Hidden only after super.onCreateView has created it; as INVISIBLE, the button keeps its
		// space in the layout.
		newPostButton.setVisibility(View.INVISIBLE);
		return rootView;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A pending ad is loaded only once the list comes to rest, never mid-scroll.
		if (adapter.isAdPending() && scrollState == SCROLL_STATE_IDLE) {
			adapter.loadAd();
		}
	}
}
