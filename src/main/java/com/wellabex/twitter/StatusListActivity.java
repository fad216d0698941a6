/*
 * Main screen: a ViewPager holding five fragments in fixed positions 0–4 (lists, messages,
 * timeline, mentions, search), opening on the timeline at 2, with one indicator dot per page. It
 * sends "com.wellabex.twitter.request" intents to a service and routes
 * "com.wellabex.twitter.response" broadcasts to fragments by their "what" code through
 * ResponseReceiver, registered only while resumed. It owns the shared ImageCache: it opens it in
 * onCreate, publishes it as ImageCache.instance for other screens and closes it in onDestroy.
 * onResume detects an account switch by comparing the stored current user with the static
 * currentScreenName.
 */
package com.wellabex.twitter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.wellabex.twitter.adapter.MainPagerAdapter;
import com.wellabex.twitter.fragment.MentionsFragment;
import com.wellabex.twitter.fragment.MessagesFragment;
import com.wellabex.twitter.fragment.MyListsFragment;
import com.wellabex.twitter.fragment.SearchFragment;
import com.wellabex.twitter.fragment.StatusListFragment;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * The main activity of this twitter client.
 * 
 */
public class StatusListActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	public static final String ACTIVITY_TAG = "net.coocood.heardtheirtweets.StatusListActivity";
	private ResponseReceiver responseReceiver;
	/**
	 * Static, so it outlives this instance. onResume compares it with the stored user to tell a
	 * switched account from a return to the same one.
	 */
	public static String currentScreenName;
	private Preferences settings;
	private ImageCache dataStore;
	private ViewPager pager;
	StatusListFragment timelineFragment;
	SearchFragment searchFragment;
	MentionsFragment mentionsFragment;
	MyListsFragment myListsFragment;
	MessagesFragment messagesFragment;
	private MainPagerAdapter pagerAdapter;
	private ArrayList<ImageView> indicatorDots;
	private IntentFilter responseFilter;
	public AdView adView;
	private ImageView indicatorDot1;
	private ImageView indicatorDot2;
	private ImageView indicatorDot3;
	private ImageView indicatorDot4;
	private ImageView indicatorDot0;
	/**
	 * Index of the selected page; the back key and the indicator dots both depend on it.
	 */
	private int currentPage;

	@Override
	public void onCreate(Bundle icicle) {
		settings = new Preferences(PreferenceManager
				.getDefaultSharedPreferences(this));
		currentScreenName = settings.getCurrentUser();
		// With no stored user, the login screen is started, but onCreate does not return and the
		// rest of the setup still runs.
		if (currentScreenName == null) { // please login first.
			Intent intent = new Intent(StatusListActivity.this, Entry.class);
			startActivity(intent);
		}
		if ("dark".equals(settings.getThemes())) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		// The cache is opened and published as ImageCache.instance, which SingleListActivity reads
		// in its onCreate, so this has to run before that screen is opened.
		dataStore = new ImageCache(this);
		dataStore.openDatabase();
		ImageCache.instance = dataStore;
		super.onCreate(icicle);
		setContentView(R.layout.main);
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");

		responseFilter = new IntentFilter("com.wellabex.twitter.response");
		responseReceiver = new ResponseReceiver(StatusListActivity.this);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		// The casts depend on the adapter's fixed page order; a different order would throw
		// ClassCastException here.
		myListsFragment = (MyListsFragment) pagerAdapter.getItem(0);
		messagesFragment = (MessagesFragment) pagerAdapter.getItem(1);
		timelineFragment = (StatusListFragment) pagerAdapter.getItem(2);
		mentionsFragment = (MentionsFragment) pagerAdapter.getItem(3);
		searchFragment = (SearchFragment) pagerAdapter.getItem(4);
		// Dots are added in page order so that onPageSelected can index them by page position.
		indicatorDots = new ArrayList<ImageView>();
		indicatorDot0 = (ImageView) findViewById(R.id.imageView0);
		indicatorDot1 = (ImageView) findViewById(R.id.imageView1);
		indicatorDot2 = (ImageView) findViewById(R.id.imageView2);
		indicatorDot3 = (ImageView) findViewById(R.id.imageView3);
		indicatorDot4 = (ImageView) findViewById(R.id.imageView4);
		indicatorDots.add(indicatorDot0);
		indicatorDots.add(indicatorDot1);
		indicatorDots.add(indicatorDot2);
		indicatorDots.add(indicatorDot3);
		indicatorDots.add(indicatorDot4);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setPageMargin(40);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(StatusListActivity.this);
		pager.setCurrentItem(2);
        adView = IntentFactory.createAdView(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends a request with code -1 to the service, then releases the ad view and closes the
		// cache opened in onCreate.
		Intent stopIntent = new Intent("com.wellabex.twitter.request");
		stopIntent.putExtra("what", -1);
		startService(stopIntent);
        adView.destroy();
		dataStore.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back on the timeline page asks to exit, and back on any other page returns to the
		// timeline. The key is consumed in both cases, so super never finishes the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPage == 2) {
				showExitDialog(event);
			} else {
				pager.setCurrentItem(2);
			}
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting_menu:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.help:
			startActivity(new Intent(this, Help.class));
			break;
		case R.id.profile:
			if (currentScreenName != null) {
				Intent intent = new Intent(StatusListActivity.this,
						ProfileActivity.class);
				intent.putExtra("screenName", currentScreenName);
				startActivity(intent);
			}
			break;
		case R.id.accounts:
			startActivity(new Intent(StatusListActivity.this, Entry.class));
			break;
		}
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swaps the visible dot from the old page to the new one. Selecting page 0 asks the lists
		// fragment for all lists every time.
		if (currentPage != position) {
			indicatorDots.get(currentPage).setVisibility(View.INVISIBLE);
			indicatorDots.get(position).setVisibility(View.VISIBLE);
		}
		currentPage = position;
		if (position == 0) {
			myListsFragment.requestAllLists();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; both use the same receiver instance.
		unregisterReceiver(responseReceiver);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Registered with a broadcaster permission, so only senders that hold it are delivered.
		registerReceiver(responseReceiver, responseFilter, "com.wellabex.twitter.permission.RESPONSE", null);
		String newScreenName = settings.getCurrentUser();
		// A null stored user skips all of this. With the same user, the timeline is refreshed if
		// MyApplication.followingChanged is set (the flag is then cleared) and otherwise loads
		// more. After a switch, the fragments and cache are reset for the new user, and requests
		// with codes 30 and 26 are sent.
		if(newScreenName != null) {
		if (newScreenName.equals(currentScreenName)) {
			if (MyApplication.followingChanged) {
                MyApplication.followingChanged = false;
				timelineFragment.setPendingAction(StatusListFragment.MODE_REFRESH);
			} else {
				timelineFragment.setPendingAction(StatusListFragment.MODE_LOAD_MORE);
			}
		} else {
			// the account was switched
			currentScreenName = newScreenName;
			timelineFragment.reset();
			mentionsFragment.reset();
			messagesFragment.clearMessages();
			myListsFragment.setScreenName(currentScreenName);
			dataStore.reloadForUser();
			Intent rescheduleIntent = new Intent(
					"com.wellabex.twitter.request");
			rescheduleIntent.putExtra("what", 30);
			startService(rescheduleIntent);
			Intent syncIntent = new Intent(
					"com.wellabex.twitter.request");
			syncIntent.putExtra("what", 26);
			startService(syncIntent);
		}
		}
	}

	private void showExitDialog(KeyEvent event) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Are you sure you want to exit?");
		// Yes finishes this activity through ExitClickListener.
		dialog.setPositiveButton("Yes", new ExitClickListener(this));
		dialog.setNegativeButton("No", new StatusListClickListener(this));
		dialog.create().show();
	}

	/**
	 * Routes responses by code. Codes 3 and 4 trigger follow-up requests 16 and 17, whose
	 * responses go to mentions and messages; code 21 triggers request 1, answered to the timeline.
	 * Codes 37 and 41 go to both the timeline and mentions.
	 */
	public static class ResponseReceiver extends BroadcastReceiver {

		final StatusListActivity activity;

		public ResponseReceiver(StatusListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int servicecode = intent.getIntExtra("what", 0);
			switch (servicecode) {
			case 1:
			case 2:
			case 15:
				activity.timelineFragment.handleResponse(intent);
				break;
			case 3: {
				Intent requestIntent = new Intent(
						"com.wellabex.twitter.request");
				requestIntent.putExtra("what", 16);
				activity.startService(requestIntent);
				break;
			}
			case 4: {
				Intent requestIntent = new Intent(
						"com.wellabex.twitter.request");
				requestIntent.putExtra("what", 17);
				activity.startService(requestIntent);
				break;
			}
			case 16:
			case 27:
				activity.mentionsFragment.handleResponse(intent);
				break;
			case 17:
			case 28:
			case 44:
				activity.messagesFragment.handleResponse(intent);
				break;
			case 21: {
				Intent requestIntent = new Intent(
						"com.wellabex.twitter.request");
				requestIntent.putExtra("what", 1);
				activity.startService(requestIntent);
				break;
			}
			case 23:
				activity.myListsFragment.handleResponse(intent);
				break;
			case 37:
			case 41:
				activity.timelineFragment.handleResponse(intent);
				activity.mentionsFragment.handleResponse(intent);
				break;
			case 47:
				activity.searchFragment.handleResponse(intent);
				break;
			}
		}
	}
}
