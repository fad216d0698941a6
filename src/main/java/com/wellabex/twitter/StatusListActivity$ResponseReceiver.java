package com.wellabex.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatusListActivity$ResponseReceiver extends BroadcastReceiver {

	final StatusListActivity activity;

	public StatusListActivity$ResponseReceiver(StatusListActivity activity) {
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
			activity.homeFragment.handleResponse(intent);
			break;
		case 37:
		case 41:
			activity.timelineFragment.handleResponse(intent);
			activity.mentionsFragment.handleResponse(intent);
			break;
		case 47:
			activity.listsFragment.handleResponse(intent);
			break;
		}
	}
}
