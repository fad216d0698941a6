/*
 * Builds its whole view in code: a padded TextView inside a ScrollView, showing the string
 * resource that textId returns. Subclasses such as Help override textId to show other text.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The licences of the libraries the app ships, as a plain text screen.
 */
public class Licenses extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(textId());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	int textId() {
		return R.string.licenses_text;
	}
}
