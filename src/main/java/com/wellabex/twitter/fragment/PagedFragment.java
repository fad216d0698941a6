/*
 * Base for fragments that page through a list of users by id, fifty at a time. A subclass supplies
 * the request type through putRequestExtras and starts the first load through loadContent.
 * Scrolling near the end slices the next fifty ids, sends them to the request service and clears
 * hasMore so only one page is requested at a time. handleResponse appends the users, advances
 * offset by fifty and sets hasMore again if ids remain. The go-to-top button flips between jumping
 * to the top and returning to a saved position.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wellabex.twitter.ProfileActivity;
import com.wellabex.twitter.R;
import com.wellabex.twitter.adapter.UserListAdapter;
import com.wellabex.twitter.text.ImageCache;

import java.util.ArrayList;

import twitter4j.User;

public abstract class PagedFragment extends ServiceFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private int scrollState;
	/**
	 * ids holds the full id list, and offset is the index of the next id to request, counted in
	 * steps of fifty.
	 */
	protected long[] ids;
	protected int offset;
	protected UserListAdapter adapter;
	protected ListView listView;
	protected ProgressBar progressBar;
	protected Button goToTopButton;
	/**
	 * This is the first visible position from the previous onScroll, used to tell the scroll
	 * direction.
	 */
	protected int lastFirstVisible;
	protected boolean scrolledDown;
	/**
	 * hasMore gates the next page request; it is cleared when a request is sent and set in
	 * handleResponse only if ids remain.
	 */
	protected boolean hasMore;
	protected View rootView;
	protected ProfileActivity profileActivity;
	private Animation fadeInAnimation, fadeOutAnimation;
	/**
	 * loadingMore is true while a page request is pending; it decides whether reaching the bottom
	 * shows the progress bar.
	 */
	private boolean loadingMore;
	protected String screenName;
	/**
	 * This position is saved when scrolling stops and is used as the return point for the
	 * go-to-top button.
	 */
	private int lastVisiblePosition;
	protected boolean isLoaded;

	@Override
	public void handleResponse(Intent intent) {
		// The progress bar is hidden even when the response is empty.
		progressBar.setVisibility(View.INVISIBLE);
		@SuppressWarnings("unchecked")
		ArrayList<User> users = (ArrayList<User>) intent
				.getSerializableExtra("userList");
		// A null or empty user list returns here, leaving offset, hasMore and loadingMore
		// unchanged.
		if (users == null || users.size() == 0)
			return;
		// The id list is replaced only when the response carries one, so later pages keep the ids
		// from the first response.
		if (intent.getLongArrayExtra("ids") != null) {
			ids = intent.getLongArrayExtra("ids");
		}
		adapter.addUsers(users);
		// If the list is already scrolled to its last row, the adapter's hasMore flag is cleared
		// and the list is refreshed.
		if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
			adapter.setHasMore(false);
			adapter.notifyDataSetChanged();
		}

		// The page size of fifty matches the lookup slice built in onScroll. For example, with 120
		// ids the offset goes 50, 100, 150, and hasMore stops being set after the third page.
		offset += 50;
		if (offset < ids.length) {
			hasMore = true;
		}
		loadingMore = false;
	}

	/**
	 * A subclass adds the request-specific extras to the outgoing service intent here.
	 */
	protected abstract void putRequestExtras(Intent intent);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_top:
			// After scrolling down, this jumps close to the saved adapter offset and
			// smooth-scrolls the rest, then clears it. For example, an offset of 40 jumps to
			// max(35, 33) = 35 and scrolls to 40.
			if (scrolledDown) {
				listView.setSelection(Math.max(adapter.getOffset() * 7 / 8,
						adapter.getOffset() - 7));
				listView.smoothScrollToPosition(adapter.getOffset());
				adapter.setOffset(0);
			} else {
				// Otherwise this saves the last visible position as the return point, jumps to one
				// eighth of the first visible position and smooth-scrolls to 0. For example, a
				// first visible position of 80 jumps to 10.
				adapter.setOffset(lastVisiblePosition);
				listView.setSelection(listView.getFirstVisiblePosition() / 8);
				listView.smoothScrollToPosition(0);
			}
			break;
		}

	}

	public PagedFragment(String screenName) {
		this.screenName = screenName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and reused. When it is reused, it is detached from its old
		// parent first, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pager_list,
					container, false);
			rootView.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			listView = (ListView) rootView.findViewById(R.id.list);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_out);
			fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_in);
			goToTopButton = (Button) rootView.findViewById(R.id.go_to_top);
			goToTopButton.setOnClickListener(this);
			adapter = new UserListAdapter(getActivity(),
					new ArrayList<User>(), ImageCache.instance);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			// The hosting activity must be a ProfileActivity, or this cast throws.
			profileActivity = (ProfileActivity) getActivity();
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A growing first visible position means a downward scroll. The button shows the
		// go-to-bottom image and fades in only during a fling, and only if a return offset is
		// saved.
		if (firstVisibleItem - lastFirstVisible > 0) {
			scrolledDown = true;
			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& adapter.getOffset() != 0
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gotobottom);
				goToTopButton.startAnimation(fadeInAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
			goToTopButton.setBackgroundResource(R.drawable.gotobottom);
		} else if (firstVisibleItem - lastFirstVisible < 0) {
			// An upward fling fades in the button with the go-to-top image.
			scrolledDown = false;
			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gototop);
				goToTopButton.startAnimation(fadeInAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
		}
		lastFirstVisible = firstVisibleItem;
		// near the end of the list: request the next page of users
		if (totalItemCount > 25
				&& firstVisibleItem + visibleItemCount == totalItemCount - 5
				&& hasMore) {
			// Clearing hasMore before sending stops repeated scroll callbacks from requesting the
			// same page again.
			hasMore = false;
			Intent intent = new Intent("com.wellabex.twitter.request");
			putRequestExtras(intent);
			intent.putExtra("screenName", screenName);
			// The slice holds at most fifty ids from offset; with 120 ids and offset 100, it holds
			// 20.
			long[] lookup = new long[Math.min(50, ids.length - offset)];
			for (int i = 0; i < lookup.length; i++) {
				lookup[i] = ids[offset + i];
			}
			intent.putExtra("lookupIds", lookup);
			getActivity().startService(intent);
			loadingMore = true;
		}
		// The progress bar appears only once a page is pending and the last row is in view;
		// handleResponse hides it.
		if (loadingMore
				&& firstVisibleItem + visibleItemCount == totalItemCount)
			progressBar.setVisibility(View.VISIBLE);
		if (adapter.getHasMore()
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			adapter.setHasMore(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The state is stored so onScroll can check for a fling.
		this.scrollState = scrollState;
		switch (scrollState) {
		// When scrolling stops, the last visible position is saved and the button fades out.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			lastVisiblePosition = view.getLastVisiblePosition();
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
		}
			break;
		// A touch scroll hides the button, so it appears only during flings.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

			break;
		}
	}

	/**
	 * A subclass starts its first load here.
	 */
	public abstract void loadContent();
}
