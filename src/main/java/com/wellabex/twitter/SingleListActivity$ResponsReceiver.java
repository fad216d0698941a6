package com.wellabex.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.adapter.SearchResultsAdapter;
import com.wellabex.twitter.adapter.StatusAdapter;
import com.wellabex.twitter.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.User;

public class SingleListActivity$ResponsReceiver extends BroadcastReceiver {

	final SingleListActivity activity;

	public SingleListActivity$ResponsReceiver(SingleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int servicecode = intent.getIntExtra("what", 0);
		switch (servicecode) {
		case 22:
			if (activity.listId == intent.getIntExtra("listId", 0)) {
				activity.progressBar.setVisibility(View.INVISIBLE);
				@SuppressWarnings("unchecked")
				ArrayList<Status> statusList = (ArrayList<Status>) intent
						.getSerializableExtra("statusList");
				activity.loading = false;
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
			Status status = (Status) intent.getSerializableExtra("status");
			if (activity.what == 18 && activity.statusAdapter != null) {
				activity.statusAdapter.removeStatus(status);
			}
			break;
		}
	}
}
