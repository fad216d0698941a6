/*
 * A clickable span that paints its text in one fixed color and, on tap, opens ProfileActivity with
 * the stored name as the "screenName" extra. The name is normalized once in the constructor, and
 * the held Context both builds and starts the Intent.
 */
package com.wellabex.twitter.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.wellabex.twitter.ProfileActivity;

class MentionSpan extends ClickableSpan {
	String screenName;
	Context context;
	int color;

	MentionSpan(Context context, String screenName, int color) {
		this.context = context;
		// Only one leading '@' is removed, so "@bob" is stored as "bob"; an empty screenName
		// throws from charAt(0).
		if (screenName.charAt(0) == '@') {
			this.screenName = screenName.substring(1, screenName.length());
		} else {
			this.screenName = screenName;
		}
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("screenName", screenName);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The super method is not called, so ClickableSpan's default link color and underline are
		// not applied; only this color is set.
		ds.setColor(color);
	}
}
