/*
 * Backs a list of direct messages with a list the caller supplies, which this class changes in
 * place. It also keeps paging bookkeeping: a loaded count and flags telling whether newer or older
 * messages may exist. prependMessages and appendMessages do not call notifyDataSetChanged, so the
 * caller must; clear and removeMessage do notify. getView draws a message the current user sent
 * with the recipient's avatar and a "To" prefix, and a received message with the sender's avatar.
 */
package com.wellabex.twitter.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellabex.twitter.R;
import com.wellabex.twitter.dialogs.DirectMessageDialog;
import com.wellabex.twitter.dialogs.ProfileClickListener;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;
import com.wellabex.twitter.text.TweetLinkifier;

import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.util.TimeSpanConverter;

public class MessageListAdapter extends BaseAdapter {

	private Activity activity;
	private List messages;
	/**
	 * Kept for the caller's paging; this class only resets it in clear and shifts it in
	 * prependMessages.
	 */
	private int loadedCount;
	/**
	 * Both flags turn true on any append or prepend; only setHasOlder and setHasNewer set them
	 * back, and clear leaves them as they are.
	 */
	private boolean hasOlder;
	private boolean hasNewer;
	private Preferences settings;
	private TimeSpanConverter timeConverter;
	private ImageCache imageLoader;

	public MessageListAdapter(final Activity activity, final List messages) {
		timeConverter = new TimeSpanConverter();
		this.activity = activity;
		this.messages = messages;
		this.imageLoader = ImageCache.instance;
		this.settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(activity));
	}

	public int indexOf(DirectMessage msg) {
		return messages.indexOf(msg);
	}

	public void clear() {
		messages.clear();
		loadedCount = 0;
		notifyDataSetChanged();
	}

	public void setLoadedCount(int loadedCount) {
		this.loadedCount = loadedCount;
	}

	public void prependMessages(List newMessages) {
		// Messages inserted at the top shift the already loaded position
		if (this.messages.size() != 0 && this.loadedCount != 0) {
			// Example: with 20 messages and loadedCount 20, prepending 5 gives loadedCount 25; an
			// empty list or a count of 0 is left unchanged.
			this.loadedCount += newMessages.size();
		}
		// Inserting at index 0 keeps newMessages in their own order ahead of the existing
		// messages.
		this.messages.addAll(0, newMessages);
		this.hasNewer = true;
	}

	public void setHasNewer(boolean hasNewer) {
		this.hasNewer = hasNewer;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	public void appendMessages(List newMessages) {
		this.messages.addAll(newMessages);
		this.hasOlder = true;
	}

	public void removeMessage(DirectMessage message) {
		this.messages.remove(message);
		notifyDataSetChanged();
	}

	public void setHasOlder(boolean hasOlder) {
		this.hasOlder = hasOlder;
	}

	public boolean getHasNewer() {
		return hasNewer;
	}

	public boolean getHasOlder() {
		return hasOlder;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the DirectMessage id, not the position.
		return ((DirectMessage)messages.get(position)).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		DirectMessage dm = (DirectMessage) getItem(position);
		// A new dialog is built on each bind and serves as the long-click handler for the avatar,
		// the text and the whole row.
		DirectMessageDialog dialog = new DirectMessageDialog(activity, dm, settings);
		MessageViewHolder viewHolder = null;
		// Font size is applied only when a row is first inflated; a recycled row keeps the size it
		// was given then.
		if (v == null) {
			v = View.inflate(activity, R.layout.message_list_item, null);
			viewHolder = new MessageViewHolder(v);
			viewHolder.messageView.setTextSize(settings.getFontSize());
		}
		else
			viewHolder = (MessageViewHolder) v.getTag();

		// Both branches set the visibility of both avatar views, because a recycled row may last
		// have shown the other case.
		if (dm.getSenderScreenName().equals(settings.getCurrentUser())) {
			viewHolder.avatarView.setVisibility(View.GONE);
			viewHolder.recipientAvatarView.setVisibility(View.VISIBLE);
			// Clearing the bitmap before loadImage keeps a recycled row from showing the previous
			// message's avatar; the profile image URL is stored as the view's tag before the
			// loader is called.
			viewHolder.recipientAvatarView.setImageBitmap(null);
			viewHolder.recipientAvatarView.setTag(dm.getRecipient().getProfileImageURL().toString());
			imageLoader.loadImage(viewHolder.recipientAvatarView);
			// The colour is reset on every bind, to the default the holder captured, so a verified
			// colour does not carry over to a recycled row.
			if (dm.getRecipient().isVerified())
				viewHolder.nameView.setTextColor(settings.getVerifiedColor());
			else 
				viewHolder.nameView.setTextColor(viewHolder.defaultColor);

			viewHolder.nameView.setText("To " + dm.getRecipientScreenName());
			viewHolder.recipientAvatarView.setOnClickListener(new ProfileClickListener(activity, dm.getRecipient(), null));
			viewHolder.recipientAvatarView.setOnLongClickListener(dialog);
		} else {
			viewHolder.avatarView.setVisibility(View.VISIBLE);
			viewHolder.avatarView.setImageBitmap(null);
			viewHolder.recipientAvatarView.setVisibility(View.GONE);
			viewHolder.avatarView.setTag(dm.getSender().getProfileImageURL().toString());
			viewHolder.avatarView.setOnClickListener(new ProfileClickListener(activity, dm.getSender(), null));
			viewHolder.avatarView.setOnLongClickListener(dialog);
			imageLoader.loadImage(viewHolder.avatarView);
			if (dm.getSender().isVerified()) {
				viewHolder.nameView.setTextColor(settings.getVerifiedColor());
			} else 
				viewHolder.nameView.setTextColor(viewHolder.defaultColor);

			viewHolder.nameView.setText(dm.getSenderScreenName());
			viewHolder.avatarView.setOnClickListener(new ProfileClickListener(activity, dm.getSender(), null));
		}
		// The time text is rebuilt on each bind from the creation time in milliseconds.
		viewHolder.timeView.setText(timeConverter.toTimeSpanString(dm.getCreatedAt().getTime()));
		// The text is linkified; the holder's LinkMovementMethod makes those links respond to
		// taps.
		viewHolder.messageView.setText(TweetLinkifier.linkifyText(activity, dm.getText(), settings));
		viewHolder.messageView.setOnLongClickListener(dialog);
		v.setOnLongClickListener(dialog);
		return v;
	}
}
