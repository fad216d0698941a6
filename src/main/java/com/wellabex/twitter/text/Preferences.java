/*
 * A typed layer over one SharedPreferences instance. Each getter reads a key and substitutes a
 * hard-coded default when the key is absent, and each setter writes one string and commits
 * synchronously. Intervals and font size are kept as strings and parsed to int on every read,
 * while colors and the bedtime parts are stored as ints. The KEY_ constants name the stored
 * entries, and isWithinBedtime combines four of them into a time-of-day test.
 */
package com.wellabex.twitter.text;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Calendar;

public class Preferences {
	public static final String KEY_FOREGROUND_INTERVAL = "foregroundInterval";
	public static final String KEY_BACKGROUND_INTERVAL = "backgroundInterval";
	public static final String KEY_NOTIFICATION_CHECKED = "notificationChecked";

	public static final String KEY_MENTION_CHECKED = "mentionChecked";
	public static final String KEY_MENTION_RINGTONE = "mentionRingtone";
	public static final String KEY_MENTION_VIBRATE = "mentionVibrate";
	public static final String KEY_ONLY_FRIENDS = "onlyFriends";

	public static final String KEY_MESSAGE_CHECKED = "messageCheckd";
	public static final String KEY_MESSAGE_RINGTONE = "messageRingtone";
	public static final String KEY_MESSAGE_VIBRATE = "messageVibrate";

	public static final String KEY_VERIFIED = "verified";
	public static final String KEY_MENTION_COLOR = "mentionColor";
	public static final String KEY_HASHTAG_COLOR = "hashtagColor";
	public static final String KEY_PICTURE_COLOR = "pictureColor";
	public static final String KEY_LINK_COLOR = "linkColor";

	public static final String KEY_COLORS = "colors";
	public static final String KEY_FONT_SIZE = "fontSize";
	public static final String KEY_THEMES = "themes";

	public static final String KEY_SLEEP_TIME = "sleepTime";
	public static final String KEY_BED_TIME_HOUR = "bedTimeHour";
	public static final String KEY_BED_TIME_MINUTE = "bedTimeMinute";
	public static final String KEY_GET_UP_TIME_HOUR = "getUpTimeHour";
	public static final String KEY_GET_UP_TIME_MINUTE = "getUpTimeMinute";

	public static final String KEY_BEDTIME = "bedtime";
	public static final String KEY_GET_UP_TIME = "getUpTime";

	private SharedPreferences prefs;

	public Preferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * The value is parsed on each call; the default "3" gives 3, and a non-numeric stored value
	 * throws NumberFormatException.
	 */
	public int getForegroundInterval() {
		String interval = prefs.getString(KEY_FOREGROUND_INTERVAL, "3");
		return Integer.valueOf(interval);
	}

	public void setCurrentUser(String currentUser) {
		// commit() writes synchronously on the calling thread. The "currentUser", "secondUser",
		// "thirdUser" and "draft" keys are literals and not among the KEY_ constants.
		prefs.edit().putString("currentUser", currentUser).commit();
	}

	public int getBackgroundInterval() {
		String interval = prefs.getString(KEY_BACKGROUND_INTERVAL, "5");
		return Integer.valueOf(interval);
	}

	public void setSecondUser(String secondUser) {
		prefs.edit().putString("secondUser", secondUser).commit();
	}

	public String getCurrentUser() {
		// Returns null until a user has been saved.
		return prefs.getString("currentUser", null);
	}

	public void setThirdUser(String thirdUser) {
		prefs.edit().putString("thirdUser", thirdUser).commit();
	}

	public String getSecondUser() {
		return prefs.getString("secondUser", null);
	}

	public void setDraft(String draft) {
		prefs.edit().putString("draft", draft).commit();
	}

	public String getThirdUser() {
		return prefs.getString("thirdUser", null);
	}

	public boolean isNotificationChecked() {
		return prefs.getBoolean(KEY_NOTIFICATION_CHECKED, true);
	}

	public boolean isWithinBedtime() {
		boolean within = true;
		// The Calendar keeps today's date and the current seconds and milliseconds, so timeBed and
		// timeUp are always today's instants at the stored hour and minute, never tomorrow's.
		Calendar now = Calendar.getInstance();
		long timeNow = now.getTimeInMillis();

		now.set(Calendar.HOUR_OF_DAY, prefs.getInt(Preferences.KEY_BED_TIME_HOUR, 23));
		now.set(Calendar.MINUTE, prefs.getInt(Preferences.KEY_BED_TIME_MINUTE, 0));
		long timeBed = now.getTimeInMillis();

		now.set(Calendar.HOUR_OF_DAY, prefs.getInt(Preferences.KEY_GET_UP_TIME_HOUR, 8));
		now.set(Calendar.MINUTE, prefs.getInt(Preferences.KEY_GET_UP_TIME_MINUTE, 0));
		long timeUp = now.getTimeInMillis();

		// When bed time is not after get-up time, for example 01:00 to 08:00, the result is false
		// only strictly between the two and true otherwise; when both are equal the inner test can
		// never hold, so the result is true.
		if (timeBed <= timeUp) {
			if (timeNow > timeBed && (timeBed < timeNow && timeNow < timeUp)) {
				within = false;
			}
		} else { // timeUp < timeBed
			// With the defaults 23:00 and 08:00, at 07:00 this branch gives false, at 12:00
			// neither test holds so the result is true, and at 23:30 timeNow >= timeBed gives
			// false.
			if (timeNow <= timeUp) {
				within = false;
			} else { // timeNow > timeUp
				// In this branch timeNow > timeUp, so timeUp >= timeNow is always false and only
				// the bed-time comparison decides.
				if (timeUp >= timeNow || timeNow >= timeBed) {
					within = false;
				}
			}
		}
		return within;
	}

	public boolean isMentionChecked() {
		return prefs.getBoolean(KEY_MENTION_CHECKED, true);
	}

	public boolean isMentionVibrate() {
		return prefs.getBoolean(KEY_MENTION_VIBRATE, true);
	}

	/**
	 * An unset key gives null rather than a default tone; any stored string is handed to
	 * Uri.parse.
	 */
	public Uri getMentionRingtone() {
		String ringtone = prefs.getString(KEY_MENTION_RINGTONE, null);
		if (ringtone != null) {
			return Uri.parse(ringtone);
		} else {
			return null;
		}
	}

	public boolean isOnlyFriends() {
		return prefs.getBoolean(KEY_ONLY_FRIENDS, true);
	}

	public boolean isMessageChecked() {
		return prefs.getBoolean(KEY_MESSAGE_CHECKED, true);
	}

	public boolean isMessageVibrate() {
		return prefs.getBoolean(KEY_MESSAGE_VIBRATE, true);
	}

	public Uri getMessageRingtone() {
		String ringtone = prefs.getString(KEY_MESSAGE_RINGTONE, null);
		if (ringtone != null) {
			return Uri.parse(ringtone);
		} else {
			return null;
		}
	}

	public int getMentionColor() {
		// The literal here is the same string as KEY_MENTION_COLOR, so renaming the constant would
		// not move this getter. The defaults here and below are ARGB ints with a full alpha byte.
		return prefs.getInt("mentionColor", 0xffffeeaa);
	}

	public int getHashtagColor() {
		return prefs.getInt("hashtagColor", 0xffccff00);
	}

	public int getVerifiedColor() {
		// KEY_VERIFIED holds a color int, read with getInt like the other colors.
		return prefs.getInt(KEY_VERIFIED, 0xff66ffff);
	}

	public int getLinkColor() {
		return prefs.getInt("linkColor", 0xff77ccff);
	}

	public int getPictureColor() {
		return prefs.getInt("pictureColor", 0xff33ff33);
	}

	public int getFontSize() {
		// Parsed with parseInt on each read, like the intervals; a non-numeric value throws.
		return Integer.parseInt(prefs.getString(KEY_FONT_SIZE, "19"));
	}

	public String getThemes() {
		return prefs.getString(KEY_THEMES, "dark");
	}

	public int getBedTimeHour() {
		// This uses the same key and default of 23 as isWithinBedtime, so the two agree only while
		// both defaults match.
		return prefs.getInt(KEY_BED_TIME_HOUR, 23);
	}

	public int getBedTimeMinute() {
		return prefs.getInt(KEY_BED_TIME_MINUTE, 0);
	}

	public int getUpTimeHour() {
		return prefs.getInt(KEY_GET_UP_TIME_HOUR, 8);
	}

	public int getUpTimeMinute() {
		return prefs.getInt(KEY_GET_UP_TIME_MINUTE, 0);
	}

	public String getDraft() {
		return prefs.getString("draft", null);
	}

}
