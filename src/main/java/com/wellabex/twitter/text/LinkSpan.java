/*
 * A clickable span that draws tweet text in its given color and, on click, starts a view activity
 * for its URL through the stored context.
 */
package com.wellabex.twitter.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable link in tweet text, drawn in the given color. A click opens the url in a viewer.
 */
class LinkSpan extends ClickableSpan {
	String url;
	Context context;
	int color;

	LinkSpan(String url, Context context, int color) {
		this.url = url;
		this.context = context;
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the color is set, without calling super, so ClickableSpan's default underline and
		// link color are not applied.
		ds.setColor(color);
	}
}
