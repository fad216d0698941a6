package com.wellabex.twitter.text;

import android.content.Context;

/**
 * Clickable web address found in plain text, drawn in the link color. An address without a scheme
 * opens as http.
 */
class WebLinkSpan extends LinkSpan {

	WebLinkSpan(String url, Context context, Preferences prefs) {
		super(url.contains("://") ? url : "http://" + url, context, prefs.getLinkColor());
	}
}
