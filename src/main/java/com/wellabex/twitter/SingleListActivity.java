/*
 * Shows one paged list chosen by the "what" extra: 19 a topic search, 22 a list's timeline, 18 a
 * user's favorites, 20 a list of users. onCreate sends the first request to a service as a
 * "com.wellabex.twitter.request" intent. Answers come back as "com.wellabex.twitter.response"
 * broadcasts to ResponseReceiver, which is registered only between onResume and onPause. The
 * receiver builds or extends the adapter for the mode and stores the next paging cursor. onScroll
 * sends the next request when the user nears the end, and canLoadMore lets only one request be in
 * flight.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wellabex.twitter.adapter.SearchResultsAdapter;
import com.wellabex.twitter.adapter.StatusAdapter;
import com.wellabex.twitter.adapter.UserListAdapter;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;
import com.wellabex.twitter.text.TweetLinkifier;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.User;

public class SingleListActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Request code from the launching intent. It is sent with every request, and the receiver
	 * compares it with a response's code to ignore answers meant for other screens.
	 */
	int what;
	String userName;
	String screenName;
	ListView listView;
	UserListAdapter userAdapter;
	StatusAdapter statusAdapter;
	/**
	 * Only one adapter is expected to be non-null. Every helper below checks statusAdapter, then
	 * tweetAdapter, then userAdapter, so all of them act on the same one.
	 */
	SearchResultsAdapter tweetAdapter;
	private BroadcastReceiver responseReceiver;
	private Button goToTopButton;
	private Button homeButton;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	ProgressBar progressBar;
	/**
	 * True from sending a paging request until a matching response arrives; while it is set,
	 * reaching the very bottom shows the progress bar.
	 */
	boolean loading;
	/**
	 * Last visible row, recorded when scrolling goes idle; the go-to-top button stores it in the
	 * adapter when jumping upward.
	 */
	private int lastVisiblePosition;
	/**
	 * Direction of the last change in the first visible row; it decides whether the button jumps
	 * to the end or to the top.
	 */
	private boolean scrollingDown;
	private int lastFirstVisibleItem;
	ImageCache dataStore;
	private Preferences settings;
	int listId;
	private int scrollState;
	String topic;
	/**
	 * Paging cursor for modes 19 and 22: one less than the id of the last item received. For
	 * example, if the last id is 1000, the next request asks for items with id up to 999, so the
	 * last item is not repeated.
	 */
	long maxId;
	AdView adView;
	/**
	 * Page numbers for modes 18 and 20. Both start at 1 and are raised by one on each non-empty
	 * response, so the next request asks for the following page.
	 */
	int statusPage = 1;
	int userPage = 1;
	/**
	 * Stays false until the first non-empty response, so scrolling cannot send a request before
	 * that. It is cleared when a request is sent and set again only by a non-empty response, so an
	 * empty page stops further paging.
	 */
	boolean canLoadMore;

	@Override
	protected void onCreate(Bundle icicle) {
		settings = new Preferences(PreferenceManager
				.getDefaultSharedPreferences(this));
		// The theme is set before super.onCreate and setContentView, because a theme applies only
		// to views inflated after it is set.
		if ("dark".equals(settings.getThemes())) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		super.onCreate(icicle);
		setContentView(R.layout.single_list_layout);
		fadeOutAnimation = AnimationUtils.loadAnimation(SingleListActivity.this,
				android.R.anim.fade_out);
		fadeInAnimation = AnimationUtils.loadAnimation(SingleListActivity.this,
				android.R.anim.fade_in);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnScrollListener(this);
		goToTopButton = (Button) findViewById(R.id.go_to_top);
		goToTopButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// A missing extra gives 0, which matches no case below, so the service then gets only
		// "what".
		what = getIntent().getIntExtra("what", 0);
		Intent serviceIntent = new Intent(
				"com.wellabex.twitter.request");
		serviceIntent.putExtra("what", what);
		// Each mode copies its key into the service intent so the service knows what to fetch and
		// the response carries the key back for matching. Mode 19 builds its own ad view, 22 and
		// 18 get one from IntentFactory, and 20 has none.
		switch (what) {
		case 19: // tweets about a topic
			topic = getIntent().getStringExtra("topic");
			serviceIntent.putExtra("topic", topic);
			adView = new AdView(
					this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			AdRequest adRequest = new AdRequest();
			// The ad is targeted with the topic after TweetLinkifier.removeHashPrefix.
			adRequest.addKeyword(TweetLinkifier.removeHashPrefix(topic));
			adView.loadAd(adRequest);
			break;
		case 22: // timeline of a list
			listId = getIntent().getIntExtra("listId", 0);
			serviceIntent.putExtra("listId", listId);
			adView = IntentFactory.createAdView(this);
			break;
		case 18: // favorites of a user
			screenName = getIntent().getStringExtra("screenName");
			serviceIntent.putExtra("screenName", screenName);
			adView = IntentFactory.createAdView(this);
			break;
		case 20: // list of users
			userName = getIntent().getStringExtra("userName");
			serviceIntent.putExtra("userName", userName);
			break;
		}
		startService(serviceIntent);
		// Created here but registered only in onResume, so responses are delivered only while the
		// activity is resumed.
		responseReceiver = new ResponseReceiver(this);
		// StatusListActivity.onCreate assigns this shared cache, so that activity must have been
		// created first.
		dataStore = ImageCache.instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only one ad view is destroyed: an adapter's view if it has one, otherwise the activity's
		// own. The adapters receive activity.adView through setAdView.
		if (statusAdapter != null && statusAdapter.adView != null) {
			statusAdapter.adView.destroy();
		} else if (tweetAdapter != null && tweetAdapter.adView != null) {
			tweetAdapter.adView.destroy();
		} else if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(responseReceiver);
		dataStore.clearPendingViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter responseFilter = new IntentFilter(
				"com.wellabex.twitter.response");
		// Registered with a broadcaster permission, so only senders that hold
		// "com.wellabex.twitter.permission.RESPONSE" reach this receiver.
		registerReceiver(responseReceiver, responseFilter, "com.wellabex.twitter.permission.RESPONSE", null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home:
			Intent intent = new Intent(this, StatusListActivity.class);
			// CLEAR_TOP brings an existing StatusListActivity to the front and finishes the
			// activities above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.go_to_top:
			// When scrolling down, the list first jumps close to the end and then smooth-scrolls
			// the rest, so the animation stays short. The count is the adapter's stored value, not
			// the list size. For example, a count of 80 gives max(70, 73) = 73, and a count of 16
			// gives max(14, 9) = 14.
			if (scrollingDown) {
				int count = getAdapterItemCount();
				listView.setSelection(Math.max(count * 7 / 8, count - 7));
				listView.smoothScrollToPosition(count);
				setAdapterScrollPosition(0);
			} else {
				setAdapterScrollPosition(lastVisiblePosition);
				listView.setSelection(listView.getFirstVisiblePosition() / 8);
				listView.smoothScrollToPosition(0);
			}
			break;
		}
	}

	/**
	 * Stores a position in whichever adapter exists; getAdapterItemCount reads the same value
	 * back.
	 */
	private void setAdapterScrollPosition(int position) {
		if (statusAdapter != null) {
			statusAdapter.setNewItemCount(position);
		} else if (tweetAdapter != null) {
			tweetAdapter.setCount(position);
		} else if (userAdapter != null) {
			userAdapter.setOffset(position);
		}
	}

	private void setAdapterLoadingMode(boolean isLoading) {
		if (statusAdapter != null) {
			statusAdapter.setLoadedBottom(isLoading);
		} else if (tweetAdapter != null) {
			tweetAdapter.setHasMore(isLoading);
		} else if (userAdapter != null) {
			userAdapter.setHasMore(isLoading);
		}
	}

	private void refreshAdapter() {
		if (statusAdapter != null) {
			statusAdapter.notifyDataSetChanged();
		} else if (tweetAdapter != null) {
			tweetAdapter.notifyDataSetChanged();
		} else if (userAdapter != null) {
			userAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns 0 while no adapter exists, which keeps the downward button hidden in onScroll.
	 */
	private int getAdapterItemCount() {
		if (statusAdapter != null) {
			return statusAdapter.getNewItemCount();
		} else if (tweetAdapter != null) {
			return tweetAdapter.getSavedCount();
		} else if (userAdapter != null) {
			return userAdapter.getOffset();
		}
		return 0;
	}

	/**
	 * Returns false while no adapter exists, so onScroll skips the refresh step.
	 */
	private boolean isAdapterBusy() {
		if (statusAdapter != null) {
			return statusAdapter.isLoadedBottom();
		} else if (tweetAdapter != null) {
			return tweetAdapter.getHasMore();
		} else if (userAdapter != null) {
			return userAdapter.getHasMore();
		} else {
			return false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Direction comes from the change in the first visible row between calls; no change leaves
		// scrollingDown as it was. The button fades in only during a fling and only while it is
		// hidden.
		if (firstVisibleItem - lastFirstVisibleItem > 0) {
			scrollingDown = true;
			if (goToTopButton.getVisibility() == View.INVISIBLE
					&& getAdapterItemCount() != 0) {
				if (scrollState == SCROLL_STATE_FLING) {
					goToTopButton.setBackgroundResource(R.drawable.gotobottom);
					goToTopButton.startAnimation(fadeInAnimation);
					goToTopButton.setVisibility(View.VISIBLE);
				}
			}
		} else if (firstVisibleItem - lastFirstVisibleItem < 0) {
			scrollingDown = false;
			if (goToTopButton.getVisibility() == View.INVISIBLE) {
				if (scrollState == SCROLL_STATE_FLING) {
					goToTopButton.setBackgroundResource(R.drawable.gototop);
					goToTopButton.startAnimation(fadeInAnimation);
					goToTopButton.setVisibility(View.VISIBLE);
				}
			}
		}
		lastFirstVisibleItem = firstVisibleItem;
		// request the next part shortly before the end of the list is reached
		if (totalItemCount > 16
				&& firstVisibleItem + visibleItemCount == totalItemCount - 6
				&& canLoadMore) {
			// Cleared before sending, so later scroll callbacks cannot send a duplicate request
			// before the response arrives.
			canLoadMore = false;
			Intent serviceIntent = new Intent(
					"com.wellabex.twitter.request");
			serviceIntent.putExtra("what", what);
			// Modes 19 and 22 page by max_id, while modes 18 and 20 page by page number.
			switch (what) {
			case 19:
				serviceIntent.putExtra("topic", topic);
				serviceIntent.putExtra("max_id", maxId);
				break;
			case 22:
				serviceIntent.putExtra("listId", listId);
				serviceIntent.putExtra("max_id", maxId);
				break;
			case 18:
				serviceIntent.putExtra("screenName", screenName);
				serviceIntent.putExtra("page", statusPage);
				break;
			case 20:
				serviceIntent.putExtra("userName", userName);
				serviceIntent.putExtra("page", userPage);
				System.out.println("index" + userPage + "search more names"
						+ firstVisibleItem + "/" + visibleItemCount + "/"
						+ totalItemCount);
				break;
			}
			startService(serviceIntent);
			loading = true;
		}
		// The spinner is shown only when the list is at its very bottom while a request is
		// pending; the receiver hides it.
		if (loading && firstVisibleItem + visibleItemCount == totalItemCount) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// At the bottom, if the adapter's flag is set, the flag is cleared and the list is
		// redrawn.
		if (isAdapterBusy() && firstVisibleItem + visibleItemCount == totalItemCount) {
			setAdapterLoadingMode(false);
			refreshAdapter();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saved so that onScroll can tell a fling from other scrolling.
		this.scrollState = scrollState;
		switch (scrollState) {
		// The button hides when scrolling stops or the user touches the list. Idle also records
		// the last visible row and loads an ad the adapter has marked as pending.
		case SCROLL_STATE_IDLE:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			lastVisiblePosition = view.getLastVisiblePosition();
			if (statusAdapter != null) {
				if (statusAdapter.isAdPending()) {
					statusAdapter.loadAd();
				}
			} else if (tweetAdapter != null) {
				if (tweetAdapter.getNeedsAdReload()) {
					tweetAdapter.loadAd();
				}
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (goToTopButton.getVisibility() == View.VISIBLE) {
				goToTopButton.startAnimation(fadeOutAnimation);
				goToTopButton.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Static nested class holding an explicit reference to its activity. Each case first checks
	 * that the response belongs to this screen and ignores it otherwise.
	 */
	public static class ResponseReceiver extends BroadcastReceiver {

		final SingleListActivity activity;

		public ResponseReceiver(SingleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int servicecode = intent.getIntExtra("what", 0);
			switch (servicecode) {
			case 22:
				// Mode 22 responses are matched by listId alone, without checking activity.what.
				if (activity.listId == intent.getIntExtra("listId", 0)) {
					activity.progressBar.setVisibility(View.INVISIBLE);
					@SuppressWarnings("unchecked")
					ArrayList<Status> statusList = (ArrayList<Status>) intent
							.getSerializableExtra("statusList");
					activity.loading = false;
					// The spinner and the loading flag are reset even for an empty response, but
					// canLoadMore stays false, so paging stops here.
					if (statusList == null || statusList.size() == 0) {
						return;
					}
					// The first non-empty response creates the adapter, hands it the ad view and
					// attaches it; later responses are appended.
					if (activity.statusAdapter == null) {
						activity.statusAdapter = new StatusAdapter(activity,
								statusList);
						activity.statusAdapter.setAdView(activity.adView);
						activity.listView.setAdapter(activity.statusAdapter);
					} else {
						activity.statusAdapter.appendStatuses(statusList);
					}
					activity.maxId = statusList.get(statusList.size() - 1).getId() - 1;
					activity.canLoadMore = true;
				}
				break;
			case 18:
				if (activity.what == 18 && activity.screenName.equals(intent.getStringExtra("screenName"))) {
					activity.loading = false;
					activity.progressBar.setVisibility(View.INVISIBLE);
					@SuppressWarnings("unchecked")
					ArrayList<Status> statusList = (ArrayList<Status>) intent
							.getSerializableExtra("statusList");
					if (statusList == null || statusList.size() == 0) {
						return;
					}
					if (activity.statusAdapter == null) {
						activity.statusAdapter = new StatusAdapter(activity,
								statusList);
						activity.statusAdapter.setAdView(activity.adView);
						activity.listView.setAdapter(activity.statusAdapter);
					} else {
						activity.statusAdapter.appendStatuses(statusList);
					}
					activity.statusPage += 1;
					activity.canLoadMore = true;
				}
				break;
			case 19:
				if (activity.what == 19 && activity.topic.equals(intent.getStringExtra("topic"))) {
					activity.progressBar.setVisibility(View.INVISIBLE);
					QueryResult queryResult = (QueryResult) intent
							.getSerializableExtra("queryResult");
					List<Tweet> tweets = queryResult.getTweets();
					activity.loading = false;
					// An empty or null result leaves canLoadMore false and maxId unchanged.
					if (tweets != null && tweets.size() != 0) {
						if (activity.tweetAdapter == null) {
							activity.tweetAdapter = new SearchResultsAdapter(
									activity, tweets, activity.topic);
							activity.tweetAdapter.setAdView(activity.adView);
							activity.listView.setAdapter(activity.tweetAdapter);
						} else {
							activity.tweetAdapter.addTweets(tweets);
						}
						activity.canLoadMore = true;
						activity.maxId = tweets.get(tweets.size() - 1).getId() - 1;
					}
				}
				break;
			case 20:
				if (activity.what == 20 && activity.userName
						.equals(intent.getStringExtra("userName"))) {
					activity.loading = false;
					activity.progressBar.setVisibility(View.INVISIBLE);
					@SuppressWarnings("unchecked")
					ArrayList<User> userList = (ArrayList<User>) intent
							.getSerializableExtra("userList");
					if (userList == null || userList.size() == 0) {
						return;
					}
					if (activity.userAdapter == null) {
						activity.userAdapter = new UserListAdapter(activity,
								userList, activity.dataStore);
						activity.listView.setAdapter(activity.userAdapter);
					} else {
						activity.userAdapter.addUsers(userList);
					}
					activity.userPage += 1;
					activity.canLoadMore = true;
				}
				break;
			case 38:
				// Removes the status carried by the broadcast, but only when this screen shows
				// favorites (mode 18) and its adapter exists.
				Status status = (Status) intent.getSerializableExtra("status");
				if (activity.what == 18 && activity.statusAdapter != null) {
					activity.statusAdapter.removeStatus(status);
				}
				break;
			}
		}
	}
}
