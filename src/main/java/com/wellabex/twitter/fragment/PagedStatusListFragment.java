/*
 * Base for a status list fed by broadcast replies from the service. onCreateView builds the list,
 * buttons and StatusAdapter once and then reuses them. A subclass's handleLoad decides what to
 * request, loadStatuses and appendStatuses put each reply into the adapter, and onScroll asks for
 * the next older page as the end nears. maxId, canLoadMore and loadingMore together keep one
 * older-page request in flight. Scroll direction and scroll state decide when the go-to-top or
 * go-to-bottom button shows.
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

import com.wellabex.twitter.PostActivity;
import com.wellabex.twitter.R;
import com.wellabex.twitter.adapter.StatusAdapter;
import com.wellabex.twitter.dialogs.StatusDialog;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Base for paged status lists. Subclasses set the request type in handleLoad; older pages are
 * fetched with max_id, and a go-to-top/bottom button appears during flings.
 */
public abstract class PagedStatusListFragment extends ServiceFragment implements View.OnClickListener,
AbsListView.OnScrollListener {

	protected Button newPostButton;

	protected Button goToTopButton;

	private Animation showAnimation;

	private Animation hideAnimation;

	/**
	 * Set when an older-page request is sent and cleared when appendStatuses runs; while it is
	 * set, reaching the end shows the progress bar.
	 */
	protected boolean loadingMore;

	/**
	 * Last state reported to onScrollStateChanged; the jump button appears only while this is a
	 * fling.
	 */
	protected int scrollState;

	/**
	 * First visible row at the previous onScroll; comparing it with the current row gives the
	 * scroll direction.
	 */
	protected int lastFirstVisibleItem;

	/**
	 * Last visible row when the list last came to rest; go-to-top stores it as the new-item count.
	 */
	protected int lastVisiblePosition;

	/**
	 * Direction of the last row change; it decides whether the jump button acts as go-to-top or
	 * go-to-bottom.
	 */
	protected boolean scrollingDown;

	protected StatusAdapter adapter;

	protected View rootView;

	/**
	 * One below the oldest loaded status id, so the next page excludes it. For example, oldest
	 * 1000 gives 999. Reset to 0 by reset().
	 */
	protected long maxId;

	/**
	 * Gate for older-page requests: cleared when one is sent and set again only by a non-empty
	 * batch.
	 */
	protected boolean canLoadMore;

	protected ProgressBar progressBar;

	protected ListView listView;

	protected StatusDialog statusLoader;

	/**
	 * Empties the list and forgets the paging position; the progress bar shows until a response
	 * handler hides it.
	 */
	public void reset() {
		adapter.clear();
		maxId = 0;
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A non-empty batch into an empty adapter, or a batch of more than 50, replaces the list and
	 * re-bases maxId from the batch's last element. Other batches are prepended.
	 */
	protected List loadStatuses(Intent intent) {
		List<Status> statusList = (List<Status>) intent
				.getSerializableExtra("statusList");
		// With 20 statuses shown, a batch of 60 replaces them and re-bases maxId, while a batch of
		// 10 is put in front of the 20; an empty batch never clears the list.
		if (statusList.size() != 0 && (adapter.getCount() == 0 || statusList.size() > 50)){
			adapter.clear();
			maxId = statusList.get(statusList.size() - 1).getId() - 1;
			canLoadMore = true;
		}
		adapter.prependStatuses(statusList);

		// The top marker is only cleared while the first row is on screen.
		if (listView.getFirstVisiblePosition() == 0) {
			adapter.setLoadedTop(false);
			adapter.notifyDataSetChanged();
		}
		return statusList;
	}

	protected void appendStatuses(Intent intent) {
		// Cleared first, even for an empty or missing page, so the progress bar stops being shown
		// again at the end.
		loadingMore = false;
		List<Status> statusList = (List<Status>) intent
				.getSerializableExtra("statusList");
		if (statusList != null && statusList.size() != 0) {
			adapter.appendStatuses(statusList);

			// The bottom marker is cleared only while the last row is on screen, in the same way
			// as the top marker in loadStatuses.
			if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
				adapter.setLoadedBottom(false);
				adapter.notifyDataSetChanged();
			}

			// Takes the last element as the oldest. Paging stays off after an empty or missing
			// page.
			maxId = statusList.get(statusList.size() - 1).getId() - 1;
			canLoadMore = true;
		}
	}

	protected void removeStatus(Intent intent) {
		Status status = (Status) intent.getSerializableExtra("status");
		if (status != null)
			adapter.removeStatus(status);
	}

	protected void removeDeletedStatuses(Intent intent) {
		// The list comes from the watiToDelete extra; a reply without it leaves the adapter
		// unchanged.
		List<Status> deleted = (List<Status>) intent
				.getSerializableExtra("watiToDelete");

		if (deleted == null)
			return;

		for (Status status : deleted) {
			adapter.removeStatus(status);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			startActivity(new Intent(getActivity(), PostActivity.class));
			break;

		case R.id.go_to_top:
			if (scrollingDown) {
				// Jumps near the new items and then animates the rest. With 40 new items it jumps
				// to max(35, 33) = 35 and scrolls to 40.
				listView.setSelection(Math.max((adapter.getNewItemCount() * 7) / 8,
						adapter.getNewItemCount() - 7));
				listView.smoothScrollToPosition(adapter.getNewItemCount());
				// Reset to 0, so the go-to-bottom button cannot appear again until new items are
				// counted.
				adapter.setNewItemCount(0);
			} else {
				// Stores the last visible row as the new-item count so the bottom button can come
				// back. It then jumps to first/8 (80 becomes 10) and scrolls to 0.
				adapter.setNewItemCount(lastVisiblePosition);
				listView.setSelection(listView.getFirstVisiblePosition() / 8);
				listView.smoothScrollToPosition(0);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only on the first call. Later calls detach the kept rootView from its
		// old parent so it can be added again, which keeps the adapter, loaded statuses and list
		// position when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pager_list,
					container, false);
			listView = ((ListView) rootView.findViewById(R.id.list));
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			goToTopButton = (Button) rootView.findViewById(R.id.go_to_top);
			goToTopButton.setOnClickListener(this);

			newPostButton = (Button) rootView.findViewById(R.id.button1);
			newPostButton.setOnClickListener(this);

			adapter = new StatusAdapter(getActivity(), new ArrayList<Status>());
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);

			hideAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_out);

			showAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_in);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Subclasses write the what code and their own extras into the request intent they are given.
	 */
	abstract void handleLoad(Intent intent);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Direction comes from the change in first visible row. The button only appears while
		// invisible and during a fling; going down also needs new items.
		if (firstVisibleItem - lastFirstVisibleItem > 0) {
			scrollingDown = true;

			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& adapter.getNewItemCount() != 0 && scrollState == SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gotobottom);
				goToTopButton.startAnimation(showAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
		} else if (firstVisibleItem - lastFirstVisibleItem < 0) {
			scrollingDown = false;

			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& scrollState == SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gototop);
				goToTopButton.startAnimation(showAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
		}

		// Stored after the direction checks, so the next onScroll compares against this call.
		lastFirstVisibleItem = firstVisibleItem;

		// load more
		if (totalItemCount > 25
				&& firstVisibleItem + visibleItemCount == totalItemCount - 6
				&& canLoadMore) {
			// Fires when more than 25 rows are loaded and the visible end is exactly 6 rows from
			// the bottom. canLoadMore stays false until appendStatuses gets a non-empty page, so
			// only one request is pending. handleLoad runs before max_id is added.
			Intent intent = new Intent("com.wellabex.twitter.request");
			// With 40 rows and 10 visible, this point is reached when the first visible row is 24,
			// since 24 + 10 = 34 = 40 - 6.
			canLoadMore = false;
			handleLoad(intent);
			intent.putExtra("max_id", maxId);
			getActivity().startService(intent);

			loadingMore = true;
		}

		// The progress bar only shows once the user reaches the very end while a load is pending.
		if (loadingMore && firstVisibleItem + visibleItemCount == totalItemCount) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Scrolling back to the first row clears the top marker, as loadStatuses does when that
		// row is already visible.
		if (firstVisibleItem == 0 && adapter.isLoadedTop()) {
			adapter.setLoadedTop(false);
			adapter.notifyDataSetChanged();
		}

		if (adapter.isLoadedBottom()
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			adapter.setLoadedBottom(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle hides the button and records the last visible row, which go-to-top uses when
		// scrolling up.
		this.scrollState = scrollState;
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(hideAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			lastVisiblePosition = view.getLastVisiblePosition();
			break;

		// A new touch scroll also hides the button, so it stays visible only through a fling.
		case SCROLL_STATE_TOUCH_SCROLL:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(hideAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
