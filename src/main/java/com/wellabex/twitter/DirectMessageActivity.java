/*
 * Composes a direct message to the screen name from the starting intent. Send asks
 * TwitterEventService to deliver it. A broadcast reply on the response action, which is received
 * only while the screen is resumed, confirms the send and clears the text box.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellabex.twitter.service.TwitterEventService;

/**
 * Writes a direct message to the screen name it is started with.
 */
public class DirectMessageActivity extends Activity implements View.OnClickListener {
	EditText messageEdit;
	private String screenName;
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a SEND_MESSAGE reply that carries a postMessage extra counts as sent; other
			// replies on the shared action leave the text in place.
			if (intent.getIntExtra("what", 0) == TwitterEventService.SEND_MESSAGE
					&& intent.getStringExtra("postMessage") != null) {
				Toast.makeText(DirectMessageActivity.this, "Message sent", Toast.LENGTH_LONG).show();
				messageEdit.setText("");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_message);
		screenName = getIntent().getStringExtra("screenName");
		((TextView) findViewById(R.id.message_to)).setText("To @" + screenName);
		messageEdit = (EditText) findViewById(R.id.message_edit);
		findViewById(R.id.send_message).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String message = messageEdit.getText().toString();
		// Empty text sends no request at all.
		if (message.length() != 0) {
			startService(IntentFactory.createRequest(TwitterEventService.SEND_MESSAGE)
					.putExtra("screenName", screenName).putExtra("message", message));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so replies that arrive while the screen is
		// paused are not received here.
		unregisterReceiver(responseReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The permission argument limits delivery to broadcasts from senders that hold that
		// permission.
		registerReceiver(responseReceiver, new IntentFilter("com.wellabex.twitter.response"), "com.wellabex.twitter.permission.RESPONSE", null);
	}
}
