/*
 * A link span for a photo address, colored with the preferences' picture color; a click opens it
 * like any link.
 */
package com.wellabex.twitter.text;

import android.content.Context;

/**
 * Clickable photo in tweet text, drawn in the picture color. A click opens the photo.
 */
class MediaSpan extends LinkSpan {

	MediaSpan(String photo, Context context, Preferences prefs) {
		super(photo, context, prefs.getPictureColor());
	}
}
