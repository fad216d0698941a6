/*
 * Turns tweet text into a Spannable whose mentions, hashtags, links and media are clickable and
 * colored from Preferences. linkify reads positions from twitter4j entities on a Tweet or Status
 * and adds spans at those offsets. It then swaps each link or media range for its display URL,
 * reading the current span positions so earlier edits shift later ranges correctly. Plain strings,
 * and any entity pass that throws, go to linkifyText, which finds the same kinds of items with
 * regular expressions. All spans are inclusive-inclusive and may overlap where the patterns
 * overlap.
 */
package com.wellabex.twitter.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Patterns;

import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.wellabex.twitter.dialogs.TopicSpan;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Utility class to linkify strings with mentions, hashtags, url, and images.
 *
 */
public class TweetLinkifier {
	
	/**
	 * Strips a single leading '#', so "#java" gives "java" and "##x" gives "#x"; an empty topic
	 * throws from charAt(0).
	 */
	public static String removeHashPrefix(String topic) {
		if (topic.charAt(0) == '#') {
			return topic.substring(1);
		} else {
			return topic;
		}
	}
	
	/**
	 * Linkify a Tweet or Status by using its entities; a plain String is linkified by pattern matching
	 */
	public static CharSequence linkify(Context context, Object tweetOrDirect, Preferences prefs) {
		// s stays null for any argument that is not a Tweet, Status or String, including null. In
		// that case every loop below is skipped and null is returned.
		SpannableStringBuilder s = null;
		String text = null;

		URLEntity[] urls = null;
		UserMentionEntity[] mentions = null;
		HashtagEntity[] hashtags = null;
		MediaEntity[] media = null;
		Tweet tweet = null;
		Status status = null;

		if (tweetOrDirect instanceof Tweet) {
			tweet = (Tweet) tweetOrDirect;

			text = tweet.getText();
			s = new SpannableStringBuilder(text);
			urls = tweet.getURLEntities();
			media = tweet.getMediaEntities();
			hashtags = tweet.getHashtagEntities();

			// Tweet mentions come from this pattern rather than from entities, so mentions stays
			// null and step 2 is skipped for this type.
			Pattern mentionPattern = Pattern.compile("@\\w+");
			Matcher matcher = mentionPattern.matcher(text);

			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String screen_name = matcher.group();

				// The matched text keeps its '@', which MentionSpan strips.
				s.setSpan(new MentionSpan(context, screen_name, prefs.getMentionColor()), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		} else if (tweetOrDirect instanceof Status) {
			status = (Status) tweetOrDirect;
			
			text = status.getText();
			s = new SpannableStringBuilder(text);
			urls = status.getURLEntities();
			media = status.getMediaEntities();
			hashtags = status.getHashtagEntities();
			// Only Status supplies mention entities; like the other entities, their offsets index
			// the unmodified text.
			mentions = status.getUserMentionEntities();
		} else if (tweetOrDirect instanceof String) {
			return linkifyText(context, (String) tweetOrDirect, prefs);
		}

		// Any exception in these passes, such as entity offsets outside the text making setSpan
		// throw, discards all spans built so far. The code then restarts from the plain text,
		// where display URLs are not substituted.
		try {
			// 1. hash tags
			if (hashtags != null) {
				for (HashtagEntity e : hashtags) {
					String tag = e.getText();
					// Spans set here before any replacement move along when the later replacements
					// change the text length.
					s.setSpan(new TopicSpan(context, tag, prefs.getHashtagColor()), e.getStart(), e.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			// 2. user mentions
			if (mentions != null) {
				for (UserMentionEntity e : mentions) {
					String screen_name = e.getScreenName();
					s.setSpan(new MentionSpan(context, screen_name, prefs.getMentionColor()), e.getStart(), e.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			// 3. url, twitpic, yfrog
			HashMap<ClickableSpan, URLEntity> map = new HashMap<ClickableSpan, URLEntity>();
			// The map pairs each link or media span with its entity, so the display text is
			// swapped in only after every span is placed. HashMap order is unspecified, but
			// positions are re-read for each span.
			if (urls != null) {
				for (URLEntity e : urls) {
					String url = null;
					int color = 0;
					if (e.getExpandedURL() != null) {
						URL expanded = e.getExpandedURL();
						String host = expanded.getHost();
						if (host.equals("twitpic.com")) {
							url = "http://twitpic.com/show/large/" + expanded.getPath();
							color = prefs.getPictureColor();
						} else if (host.equals("yfrog.com")) {
							url = expanded.toString() + ":medium";
							color = prefs.getPictureColor();
						} else if (host.equals("www.youtube.com") || host.equals("youtube.com") ||
								host.equals("youtu.be") || host.equals("instagr.am")) {
							url = expanded.toString();
							color = prefs.getPictureColor();
						} else {
							url = expanded.toString();
							color = prefs.getLinkColor();
						}
					} else {
						// Without an expanded URL, the entity's own URL is opened and shown in the
						// link color.
						url = e.getURL().toString();
						color = prefs.getLinkColor();
					}

					LinkSpan urlSpan = new LinkSpan(url, context, color);
					map.put(urlSpan, e);
					s.setSpan(urlSpan, e.getStart(), e.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			//4. media
			if (media != null) {
				for (MediaEntity e : media) {
					String photo = e.getMediaURL().toString();
					MediaSpan imageSpan = new MediaSpan(photo, context, prefs);
					// Media entities share the map with URL entities, so media ranges are also
					// rewritten to their display URL below.
					map.put(imageSpan, e);
					s.setSpan(imageSpan, e.getStart(), e.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			for (ClickableSpan span : map.keySet()) {
				URLEntity e = map.get(span);
				String display = null;
				
				// Falls back to the raw URL text when the entity has no display form.
				if (e.getDisplayURL() != null) {
					display = e.getDisplayURL();
				} else {
					display = e.getURL().toString();
				}

				// getSpanStart and getSpanEnd give the span's current range, not the entity
				// offsets. This means a replacement that shortens or lengthens text earlier in the
				// string does not misplace later ones.
				s.replace(s.getSpanStart(span), s.getSpanEnd(span), display);
			}
		} catch (Exception ex) {
			// fall back to pattern matching on the plain text
			return linkifyText(context, text, prefs);
		}

		return s;
	}

	/**
	 * Used for plain strings and as the fallback. It runs three independent regex passes over the
	 * same text, so a URL containing '@' or '#' can also receive mention or topic spans.
	 */
	public static CharSequence linkifyText(Context context, String text, Preferences prefs) {
		SpannableString s = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String url = matcher.group();
			// Unlike the other spans, WebLinkSpan receives the Preferences object instead of a
			// resolved color.
			s.setSpan(new WebLinkSpan(url, context, prefs), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		Pattern mentionPattern = Pattern.compile("@\\w+");
		matcher = mentionPattern.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String screen_name = matcher.group();
			s.setSpan(new MentionSpan(context, screen_name, prefs.getMentionColor()), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		// A tag needs at least one letter after optional leading digits: "#2012" is skipped, while
		// "#1st" and "#java_ee" match.
		Pattern topicPattern = Pattern.compile("#\\d*[A-Za-z]\\w*");
		matcher = topicPattern.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String tag = matcher.group();
			s.setSpan(new TopicSpan(context, tag, prefs.getHashtagColor()), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return s;
	}
}
