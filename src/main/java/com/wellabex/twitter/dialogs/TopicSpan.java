/*
 * A clickable text span for a topic: a tap opens SingleListActivity with what=19 and the topic,
 * then records the topic in the image cache's saved searches.
 */
package com.wellabex.twitter.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.wellabex.twitter.SingleListActivity;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.TweetLinkifier;

public class TopicSpan extends ClickableSpan {
	String topic;
	Context context;
	private int color;

	public TopicSpan(Context context, String topic,int color) {
		this.topic = topic;
		this.context=context;
		this.color=color;
	}

	@Override
	public void onClick(View widget) {
		Intent intent=new Intent(context,SingleListActivity.class);
		// search for the topic
		intent.putExtra("what",19);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
		// The topic is passed through TweetLinkifier.removeHashPrefix before it is stored, while
		// the activity gets it unchanged.
		ImageCache.instance.addCachedSearch(TweetLinkifier.removeHashPrefix(topic));
	}
	/**
	 * Without a call to super, ClickableSpan's default link colour and underline are not applied;
	 * only the given colour is set.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
	}
}
