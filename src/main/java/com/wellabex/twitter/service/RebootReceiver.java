/*
 * Each broadcast sends the same action and "what" value of -5 as AlarmReceiver, so both receivers
 * reach the service with one request code.
 */
package com.wellabex.twitter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// hand request -5 to the background service
		Intent activity = new Intent("com.wellabex.twitter.request");
		activity.putExtra("what", -5);
		context.startService(activity);
	}
}
