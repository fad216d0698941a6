/*
 * Displays search tweets from a caller-owned list that addTweets extends in place, and tracks
 * whether more pages may exist. getView also places ads: each bind made while an AdView is set
 * advances adCounter. On a schedule it moves the AdView into the bound row's ad slot and raises
 * needsAdReload, which the caller reads before calling loadAd. The query is stored without its
 * hash prefix and reused as the ad keyword.
 */
package com.wellabex.twitter.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.wellabex.twitter.R;
import com.wellabex.twitter.dialogs.ProfileClickListener;
import com.wellabex.twitter.dialogs.TweetDialog;
import com.wellabex.twitter.text.Preferences;
import com.wellabex.twitter.text.TweetLinkifier;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

import twitter4j.Tweet;
import twitter4j.util.TimeSpanConverter;

/**
 * Search results adapter that also moves one shared AdView between rows. The count field is
 * separate from getCount(): getSavedCount returns it, while getCount is the number of tweets.
 */
public class SearchResultsAdapter extends BaseAdapter {

	private Activity activity;
	private List tweets;
	private int count;
	public AdView adView;
	/**
	 * Raised by getView on its reload schedule; only loadAd clears it.
	 */
	private boolean needsAdReload;
	/**
	 * Counts binds, not positions: scrolling back over rows keeps it rising, so ad placement
	 * follows bind order.
	 */
	private int adCounter;
	private boolean hasMore;
	private String query;
	
	private TimeSpanConverter timeConverter = new TimeSpanConverter();
	private Preferences settings;
	
	public SearchResultsAdapter(Activity activity, List tweets, String query) {
		this.activity = activity;
		this.settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(activity));
		this.tweets = tweets;
		// The prefix is removed once here, so every ad request carries the bare word as its
		// keyword.
		this.query = TweetLinkifier.removeHashPrefix(query);
	}
	
	public void clear() {
		tweets.clear();
		// Only the tweets and the saved count are reset; adCounter, hasMore and needsAdReload keep
		// their values.
		count = 0;
		notifyDataSetChanged();
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void setAdView(AdView adView) {
		this.adView = adView;
	}

	public void addTweets(List newTweets) {
		tweets.addAll(newTweets);
		// Any append sets hasMore, even an empty one; the caller clears it with setHasMore.
		hasMore = true;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}


	public int getSavedCount() {
		return count;
	}

	public boolean getHasMore() {
		return hasMore;
	}
	
	public boolean getNeedsAdReload() {
		return needsAdReload;
	}
	
	public void loadAd() {
		AdRequest request=new AdRequest();
		request.addKeyword(query);
		// adView must already be set, through setAdView or the public field.
		this.adView.loadAd(request);
		needsAdReload = false;
	}
	
	
	@Override
	public int getCount() {
		return tweets.size();
	}

	@Override
	public Object getItem(int position) {
		return tweets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((Tweet)tweets.get(position)).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Tweet tweet = (Tweet)getItem(position);
		TweetDialog dialog = new TweetDialog(activity, tweet);

		SearchItemViewHolder viewHolder = null;
		if (v == null) {
			v = View.inflate(activity, R.layout.search_list_item, null);
			viewHolder = new SearchItemViewHolder(v);
			int fontSize = settings.getFontSize();
			viewHolder.textView.setTextSize(fontSize);
			viewHolder.screenNameView.setTextSize(fontSize);
		} else
			viewHolder = (SearchItemViewHolder) v.getTag();
		// The single ad view is moved into every 30th bound row; after 90 rows a new ad is requested
		if (adView != null) {
			// A recycled row that held the ad gives it up first: the ad's current parent is
			// emptied and hidden, and the flag is cleared.
			if (viewHolder.adShown) {
				LinearLayout vg = (LinearLayout) adView.getParent();
				if (vg != null) {
					vg.removeAllViews();
					vg.setVisibility(View.GONE);
				}
				viewHolder.adShown = false;
			}
			// Example: counters 6, 36, 66, 96 and so on place the ad, so the first placement
			// happens on the seventh bind and then on every 30th.
			if (adCounter % 30 == 6) {
				System.out.println("adCount:"+adCounter + adView);
				// Among placement binds, counters 96, 186, 276 and so on pass both tests; 6 also
				// leaves remainder 6 but fails the check against 90.
				if (adCounter > 90 && adCounter % 90== 6)
					needsAdReload = true;
				// A view can have only one parent, so the AdView is detached from whichever layout
				// holds it, and that old slot is hidden.
				LinearLayout vg = (LinearLayout) adView.getParent();
				if (vg != null) {
					vg.removeAllViews();
					vg.setVisibility(View.GONE);
				}
				viewHolder.adLayout.addView(adView);
				viewHolder.adLayout.setVisibility(View.VISIBLE);
				viewHolder.adShown = true;
			}
			adCounter++;
		}
		viewHolder.screenNameView.setText(tweet.getFromUser());
		// The profile listener gets no User object here, only the from-user name.
		viewHolder.nameLayout.setOnClickListener(new ProfileClickListener(activity, null, tweet.getFromUser()));
		viewHolder.nameLayout.setOnLongClickListener(dialog);
		viewHolder.textView.setText(TweetLinkifier.linkify(activity, tweet, this.settings));
		viewHolder.textView.setOnLongClickListener(dialog);
		viewHolder.timeView.setText(timeConverter.toTimeSpanString(tweet.getCreatedAt().getTime()));
		v.setOnLongClickListener(dialog);
		return v;
	}
}
