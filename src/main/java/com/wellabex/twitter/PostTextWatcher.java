/*
 * Runs after every edit of the post text. It updates the count shown in PostActivity's tracking
 * view and switches the confirm button on or off.
 */
package com.wellabex.twitter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many of the 140 characters are left, URLs counted by countExtraUrlLength, and lets
 * the text be sent only when it is not empty and fits.
 */
class PostTextWatcher implements TextWatcher {

	final PostActivity postActivity;

	PostTextWatcher(PostActivity postActivity) {
		this.postActivity = postActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With 100 characters and 5 extra URL characters, 35 are left; with 120 characters and 30
		// extra, -10 is left and the button is disabled.
		int left = 140 - s.length() - postActivity.countExtraUrlLength(s);
		postActivity.trackingView.setText(String.valueOf(left));
		postActivity.confirmButton.setEnabled(s.length() != 0 && left >= 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
