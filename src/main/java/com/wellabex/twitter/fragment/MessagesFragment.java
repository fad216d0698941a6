/*
 * Shows direct messages and talks to the request service through intents. handleResponse takes new
 * messages (17), older pages (28) and a removed message (44), and onScroll asks for the next older
 * page near the bottom using maxId. canLoadMore and loadingMore keep one older-page request in
 * flight at a time. The direction and state of scrolling drive a fading button that jumps to the
 * top or to the loaded count. The root view is built once and reused across onCreateView calls.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellabex.twitter.ChooseMentionActivity;
import com.wellabex.twitter.R;
import com.wellabex.twitter.StatusListActivity;
import com.wellabex.twitter.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;

public class MessagesFragment extends ServiceFragment implements
		View.OnClickListener, OnScrollListener {

	private MessageListAdapter adapter;

	private ListView listView;

	private View rootView;

	private ProgressBar progressBar;

	private Button goToTopButton;

	private Button newMessageButton;

	/**
	 * First visible position at the last onScroll; comparing it with the current one gives the
	 * direction.
	 */
	private int lastFirstVisible;

	private boolean scrollingDown;

	/**
	 * Set when a page arrives and cleared when a request is sent, so onScroll sends one request
	 * per page.
	 */
	private boolean canLoadMore;

	/**
	 * One below the oldest message id, sent as max_id so the next page starts just past it.
	 */
	private long maxId;

	private boolean loadingMore;

	/**
	 * Last visible position when scrolling last stopped; go_to_top saves it as the loaded count
	 * before jumping up.
	 */
	private int lastVisiblePosition;

	/**
	 * Latest state from onScrollStateChanged; the jump button only appears during a fling.
	 */
	private int scrollState;

	private Animation fadeInAnimation;

	private Animation fadeOutAnimation;

	@Override
	public void handleResponse(Intent intent) {
		progressBar.setVisibility(View.INVISIBLE);
		int whatNow = intent.getIntExtra("what", 0);
		switch (whatNow) {
		case 17: {
			List messages = (List) intent.getSerializableExtra("messages");
			// A non-empty batch into an empty adapter, or one of more than 50 messages, counts as a
			// full reload. The list is cleared and maxId is set one below the oldest message.
			if (messages.size() != 0 && (adapter.getCount() == 0 || messages.size() > 50)) {
				adapter.clear();
				// For example, if the oldest message id is 1000, maxId becomes 999.
				maxId = ((DirectMessage) messages.get(messages.size() - 1))
						.getId() - 1;
				canLoadMore = true;
			}
			// Other batches are just put in front of the current messages.
			adapter.prependMessages(messages);
			// If the user is already at the top, the newer marker is cleared now rather than on
			// the next scroll.
			if (listView.getFirstVisiblePosition() == 0) {
				adapter.setHasNewer(false);
				adapter.notifyDataSetChanged();
			}
			String text;
			// A single message is toasted only when its recipient is the current user; any other
			// size, zero included, gives the count toast.
			if (messages.size() == 1) {
				DirectMessage directMessage = (DirectMessage) messages.get(0);
				if(directMessage.getRecipientScreenName().equals(StatusListActivity.currentScreenName)){
					text = "You got new message from "
							+ directMessage.getSenderScreenName();
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				}
			} else {
				text = "You got " + messages.size() + " new messages";
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 28: {
			List result = (List) intent.getSerializableExtra("messages");
			// The request counts as finished even when it brought nothing; canLoadMore then stays
			// false, so no more older pages are requested.
			loadingMore = false;
			if (result == null || result.size() == 0) {
				break;
			}
			adapter.appendMessages(result);
			// If the last row is visible, the older marker is cleared at once.
			if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
				adapter.setHasOlder(false);
				adapter.notifyDataSetChanged();
			}
			// Moves the paging point below the oldest message just received.
			maxId = ((DirectMessage) result.get(result.size() - 1)).getId() - 1;
			canLoadMore = true;
			break;
		}
		case 44: {
			DirectMessage result = (DirectMessage) intent.getSerializableExtra("messages");
			if (result == null) {
				break;
			}
			adapter.removeMessage(result);
			break;
		}
		}
	}
	
	public void clearMessages(){
		adapter.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_top: {
			if (scrollingDown) {
				// Going down: jump close to the loaded count, then smooth-scroll the rest. For
				// example, with a loaded count of 80 the selection is max(70, 73) = 73, then it
				// scrolls to 80.
				listView.setSelection(Math.max(
						adapter.getLoadedCount() * 7 / 8, adapter
								.getLoadedCount() - 7));
				listView.smoothScrollToPosition(adapter.getLoadedCount());
				adapter.setLoadedCount(0);
			} else {
				// Going up: save the current spot for a later jump back, jump to an eighth of the
				// first visible position, then smooth-scroll to 0; for example, 64 jumps to 8.
				adapter.setLoadedCount(lastVisiblePosition);
				listView.setSelection(listView.getFirstVisiblePosition() / 8);
				listView.smoothScrollToPosition(0);
			}
			break;
		}
		case R.id.button1: {
			Intent chooseIntent = new Intent(getActivity(),
					ChooseMentionActivity.class);
			chooseIntent.putExtra("what", 1);
			startActivity(chooseIntent);
			break;
		}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only once; later calls detach the kept view from its old parent
		// so it can be returned and added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pager_list,
					container, false);
			listView = (ListView) rootView.findViewById(R.id.list);

			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			goToTopButton = (Button) rootView.findViewById(R.id.go_to_top);

			goToTopButton.setOnClickListener(this);
			newMessageButton = (Button) rootView.findViewById(R.id.button1);
			newMessageButton.setBackgroundResource(R.drawable.ball_message);
			newMessageButton.setOnClickListener(this);
			adapter = new MessageListAdapter(getActivity(),
					new ArrayList());
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_out);
			fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_in);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The difference is zero when the first visible row is unchanged, which leaves the
		// direction as it was.
		if (firstVisibleItem - lastFirstVisible > 0) {
			scrollingDown = true;
			// The bottom button only appears when there is a saved loaded count to go back to.
			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& adapter.getLoadedCount() != 0
					&& scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gotobottom);
				goToTopButton.startAnimation(fadeInAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
		} else if (firstVisibleItem - lastFirstVisible < 0) {
			scrollingDown = false;
			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				goToTopButton.setBackgroundResource(R.drawable.gototop);
				goToTopButton.startAnimation(fadeInAnimation);
				goToTopButton.setVisibility(View.VISIBLE);
			}
		}
		lastFirstVisible = firstVisibleItem;
		// With more than 25 rows, paging fires when the last visible row is exactly six from the
		// end; for example, with 40 rows, first 30 plus 4 visible gives 34.
		if (totalItemCount > 25) {
			if ((firstVisibleItem + visibleItemCount) == (totalItemCount - 6)) {
				if (canLoadMore) {
					canLoadMore = false;
					Intent intent = new Intent("com.wellabex.twitter.request");
					progressBar.setVisibility(View.VISIBLE);
					intent.putExtra("what", 28);
					intent.putExtra("max_id", maxId);
					getActivity().startService(intent);
					loadingMore = true;
				}
			}
		}
		// Shows the spinner again while a page is pending and the end of the list is in view.
		if (loadingMore
				&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Reaching the top clears the newer marker.
		if (firstVisibleItem == 0 && adapter.getHasNewer()) {
			adapter.setHasNewer(false);
			adapter.notifyDataSetChanged();
		}
		// Reaching the bottom clears the older marker.
		if (adapter.getHasOlder()) {
			if ((firstVisibleItem + visibleItemCount) == (totalItemCount)) {
				adapter.setHasOlder(false);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll, which checks for a fling.
		this.scrollState = scrollState;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			// Idle and touch scrolling both hide the button, but only idle records the last
			// visible position.
			lastVisiblePosition = view.getLastVisiblePosition();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

}
