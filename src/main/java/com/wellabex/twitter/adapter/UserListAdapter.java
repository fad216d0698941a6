/*
 * Shows users from a caller-owned list, with an offset and a hasMore flag for paging. addUsers
 * appends in place without notifying, so the caller must call notifyDataSetChanged; clear empties
 * the list, resets offset to 0 and notifies. getView binds a new or recycled row through
 * UserViewHolder, and a tap on the row opens that user's profile.
 */
package com.wellabex.twitter.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellabex.twitter.R;
import com.wellabex.twitter.dialogs.ProfileClickListener;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;

import java.util.List;

import twitter4j.User;

public class UserListAdapter extends BaseAdapter {

	private List users;
	private Activity activity;
	private Preferences settings;
	private boolean hasMore;
	/**
	 * Paging position kept for the caller; this class only stores it and resets it in clear.
	 */
	private int offset;

	private ImageCache imageLoader;

	public UserListAdapter(final Activity activity, final List users, final ImageCache imageCache) {
		this.users = users;
		this.activity = activity;
		this.imageLoader = imageCache;
		settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(activity));
	}

	public void clear() {
		users.clear();
		offset = 0;
		notifyDataSetChanged();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void addUsers(List newUsers) {
		// A null or empty page leaves both the list and hasMore untouched, so paging ends only
		// when the caller calls setHasMore(false).
		if (newUsers != null && newUsers.size() > 0) {
			users.addAll(newUsers);
			hasMore = true;
		}
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getOffset() {
		return offset;
	}

	public boolean getHasMore() {
		return hasMore;
	}

	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((User)users.get(position)).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final User user = (User) users.get(position);
		UserViewHolder viewHolder = null;
		if (v == null) {
			v = View.inflate(activity, R.layout.friends_list_item, null);
			viewHolder = new UserViewHolder(v);
			// Font size is set only when the row is first inflated.
			viewHolder.bioView.setTextSize(settings.getFontSize());
		}
		else 
			viewHolder = (UserViewHolder) v.getTag();

		// Clearing the old bitmap first keeps a recycled row from showing the previous user's
		// avatar until the new one loads.
		viewHolder.avatarView.setImageBitmap(null);
		viewHolder.nameView.setText(user.getName());
		// Both name views either take the verified colour or return to the holder's default,
		// because a recycled row may still show the other colour.
		if (user.isVerified()) {
			int verifiedColor = settings.getVerifiedColor();
			viewHolder.screenNameView.setTextColor(verifiedColor);
			viewHolder.nameView.setTextColor(verifiedColor);
		} else {
			viewHolder.screenNameView.setTextColor(viewHolder.defaultColor);
			viewHolder.nameView.setTextColor(viewHolder.defaultColor);
		}
		viewHolder.screenNameView.setText(user.getScreenName());
		viewHolder.bioView.setText(user.getDescription());
		viewHolder.locationView.setText(user.getLocation());
		// The avatar URL goes into the view's tag before loadImage is called with the view.
		viewHolder.avatarView.setTag(user.getProfileImageURL().toString());
		imageLoader.loadImage(viewHolder.avatarView);
		v.setOnClickListener(new ProfileClickListener(activity, user, null));
		return v;
	}
}
