package com.wellabex.twitter.model;

import android.net.Uri;

import java.io.Serializable;

import twitter4j.User;

/**
 * A user's notification settings. The ringtone URI is kept as a String so that the object stays
 * Serializable.
 */
public class CachedUser implements Serializable {
	private static final long serialVersionUID = 8626916938800092805L;
	// The field names are the stored form of saved sessions; the accessors name what each holds.
	private final long userId;
	private String profileImageUrl;
	private String imageUri;
	private String screenName;
	private String description;
	private boolean blocked;
	private boolean pinned;
	private boolean muted;

	/**
	 * Copies only the id, the profile image URL and the screen name. The ringtone, its title and
	 * the flags start unset.
	 */
	public CachedUser(User user) {
		userId = user.getId();
		profileImageUrl = user.getProfileImageURL().toString();
		screenName = user.getScreenName();
	}

	public Uri getRingtoneUri() {
		// Returns null until setRingtoneUri has been called.
		return imageUri == null ? null : Uri.parse(imageUri);
	}

	public void setRingtoneUri(Uri ringtoneUri) {
		// A null argument throws NullPointerException.
		this.imageUri = ringtoneUri.toString();
	}

	public void setRingtoneTitle(String ringtoneTitle) {
		this.description = ringtoneTitle;
	}

	public void setIncludeRetweets(boolean includeRetweets) {
		this.blocked = includeRetweets;
	}

	public long getUserId() {
		return userId;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setVibrate(boolean vibrate) {
		this.muted = vibrate;
	}

	public void setNotificationOn(boolean notificationOn) {
		this.pinned = notificationOn;
	}

	public boolean isIncludeRetweets() {
		return blocked;
	}

	public boolean isVibrate() {
		return muted;
	}

	public String getRingtoneTitle() {
		return description;
	}

	public static long getSerialVersionUid() {
		// Same value as serialVersionUID.
		return 8626916938800092805L;
	}

	public boolean isNotificationOn() {
		return pinned;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

}
