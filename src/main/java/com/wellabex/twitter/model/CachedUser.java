package com.wellabex.twitter.model;

import android.net.Uri;

import java.io.Serializable;

import twitter4j.User;

/**
 * The image URI is kept as a String so that the object stays Serializable.
 */
public class CachedUser implements Serializable {
	private static final long serialVersionUID = 8626916938800092805L;
	private final long userId;
	private String profileImageUrl;
	private String imageUri;
	private String screenName;
	private String description;
	private boolean blocked;
	private boolean pinned;
	private boolean muted;

	/**
	 * Copies only the id, the profile image URL and the screen name. The description, the flags
	 * and the image URI start unset.
	 */
	public CachedUser(User user) {
		userId = user.getId();
		profileImageUrl = user.getProfileImageURL().toString();
		screenName = user.getScreenName();
	}

	public Uri getImageUri() {
		// Returns null until setImageUri has been called.
		return imageUri == null ? null : Uri.parse(imageUri);
	}

	public void setImageUri(Uri imageUri) {
		// A null argument throws NullPointerException.
		this.imageUri = imageUri.toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public long getUserId() {
		return userId;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isMuted() {
		return muted;
	}

	public String getDescription() {
		return description;
	}

	public static long getSerialVersionUid() {
		// Same value as serialVersionUID.
		return 8626916938800092805L;
	}

	public boolean isPinned() {
		return pinned;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

}
