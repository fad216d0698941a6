/*
 * Loads the twitter4j User passed as the "user" extra into four text fields. Save sends those
 * fields as one UPDATE_PROFILE request. Picking an image copies it into a private file and sends
 * UPDATE_PROFILE_IMAGE naming that file. Replies arrive as broadcasts only while the screen is
 * resumed. Each reply sets the result to the user it returns, but only the text update closes the
 * screen, so after an image change the user can keep editing.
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
import android.widget.Toast;

import com.wellabex.twitter.service.TwitterEventService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import twitter4j.User;

/**
 * Edits one's own name, url, location and description, and the profile image. The updated user
 * goes back to ProfileActivity as the "user" extra.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText urlEdit;
	private EditText locationEdit;
	private EditText descriptionEdit;
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra("what", 0);
			// Both kinds of reply set the result, so a later reply replaces an earlier one and the
			// caller gets the most recent user.
			if (what == TwitterEventService.UPDATE_PROFILE || what == TwitterEventService.UPDATE_PROFILE_IMAGE) {
				EditProfileActivity.this.setResult(RESULT_OK, new Intent().putExtra("user", intent.getSerializableExtra("user")));
				Toast.makeText(EditProfileActivity.this, "Profile saved", Toast.LENGTH_LONG).show();
				if (what == TwitterEventService.UPDATE_PROFILE) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		// The caller must supply the user as the "user" extra, because every field is filled from
		// it.
		User user = (User) getIntent().getSerializableExtra("user");
		nameEdit = (EditText) findViewById(R.id.name_input);
		urlEdit = (EditText) findViewById(R.id.url_input);
		locationEdit = (EditText) findViewById(R.id.location_input);
		descriptionEdit = (EditText) findViewById(R.id.description_input);
		nameEdit.setText(user.getName());
		// A missing URL becomes an empty string, so toString is only called when a URL exists.
		urlEdit.setText(user.getURL() == null ? "" : user.getURL().toString());
		locationEdit.setText(user.getLocation());
		descriptionEdit.setText(user.getDescription());
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.pick_image).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only save and pick_image have this listener, so any click other than save opens the
		// image picker.
		if (v.getId() == R.id.save) {
			startService(IntentFactory.createRequest(TwitterEventService.UPDATE_PROFILE)
					.putExtra("name", nameEdit.getText().toString())
					.putExtra("url", urlEdit.getText().toString())
					.putExtra("location", locationEdit.getText().toString())
					.putExtra("description", descriptionEdit.getText().toString()));
		} else {
			// This is the only activity started for a result here, so onActivityResult treats
			// every OK result as this pick.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// the picked image is copied to a private file that the service uploads
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = openFileOutput("profile_image", MODE_PRIVATE);
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read stops returning a positive count; a
				// 20000-byte image is written as 8192, 8192 and 3616 bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// The request carries the private file's name rather than the content URI, so the
				// service works from the copied bytes.
				startService(IntentFactory.createRequest(TwitterEventService.UPDATE_PROFILE_IMAGE)
						.putExtra("account.map", "profile_image"));
			} catch (IOException e) {
				// If opening, reading or writing fails, the exception message is shown and no
				// request is sent.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(responseReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(responseReceiver, new IntentFilter("com.wellabex.twitter.response"), "com.wellabex.twitter.permission.RESPONSE", null);
	}
}
