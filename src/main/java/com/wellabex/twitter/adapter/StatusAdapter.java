/*
 * Feeds a ListView with tweets. getView reuses rows through StatusViewHolder and fills each one
 * with the author's name and screen name, avatar, linkified text, age and client. For a retweet it
 * shows the retweeted tweet and adds the retweeter's avatar. It also wires profile clicks and a
 * StatusDialog long-press menu. The backing list is the one passed to the constructor, and the
 * prepend, append, replace, remove and clear methods change it in place; only replace, remove and
 * clear call notifyDataSetChanged. When an AdView is set, getView moves that one ad view into a
 * row on every thirtieth call and raises a pending flag that loadAd clears.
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
import com.wellabex.twitter.dialogs.StatusDialog;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;
import com.wellabex.twitter.text.TweetLinkifier;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.util.TimeSpanConverter;

public class StatusAdapter extends BaseAdapter {
	
    /**
     * One converter serves every row; it turns each tweet's creation time in milliseconds into the
     * time span text shown in timeView.
     */
    TimeSpanConverter timeSpanConverter = new TimeSpanConverter();

    Activity activity;

    /**
     * Raw list of twitter4j Status objects; it is the caller's own list, so every add or remove
     * here also changes it.
     */
    List statuses;

    ImageCache imageLoader;

    Preferences preferences;

    /**
     * The single ad view shared by all rows; while it is null, getView places no ad and never
     * touches adCounter.
     */
    public AdView adView;

    /**
     * Changed only by prependStatuses, clear and the setter; getView never reads it.
     */
    private int newItemCount;

    /**
     * Set to true by prependStatuses and stays so until setLoadedTop changes it.
     */
    private boolean loadedTop;

    /**
     * Set to true by appendStatuses and stays so until setLoadedBottom changes it.
     */
    private boolean loadedBottom;

    /**
     * Counts getView calls made while adView is set, not list positions; it decides which bind
     * receives the ad and when a new ad is wanted.
     */
    private int adCounter;

	/**
	 * Raised in getView on calls 96, 186, 276 and so on, and cleared by loadAd.
	 */
	private boolean adPending;
	
	/**
	 * When true, getView passes each shown tweet's author screen name to the image cache's
	 * addMentionSearch.
	 */
	private boolean tracking;

    public boolean isTracking()
	{
    	return tracking;
	}

	public void setTracking(boolean tracking)
	{
		this.tracking = tracking;
	}

	/**
	 * Takes the shared ImageCache instance and reads font size and verified colour through
	 * Preferences built on the activity's default shared preferences.
	 */
	public StatusAdapter(Activity activity, List statuses) {
        this.activity = activity;
        this.imageLoader = ImageCache.instance;
        this.preferences = new Preferences(PreferenceManager
                .getDefaultSharedPreferences(activity));
        this.statuses = statuses;
    }

    /**
     * Collects up to three thumbnail URLs for the tweet, or for the retweeted tweet when it is a
     * retweet. Each media entity gives its media URL plus ":thumb", twitpic links are rebuilt on
     * the twitpic thumbnail path, yfrog links get ":small", and links to any other host are
     * ignored. The HashSet drops duplicates but has no defined order, so when there are more than
     * three, which three are kept is not fixed.
     */
    public static String[] getThumbnailUrls(Status status) {
    	String[] thumbs=new String[3];
        HashSet<String> set = new HashSet<String>();
        MediaEntity[] mediaEntities;
        URLEntity[] urlEntities;
        if (status.isRetweet()) {
            mediaEntities = status.getRetweetedStatus().getMediaEntities();
            urlEntities = status.getRetweetedStatus().getURLEntities();
        } else {
            mediaEntities = status.getMediaEntities();
            urlEntities = status.getURLEntities();
        }
        if (null != mediaEntities) {
            for (MediaEntity ent : mediaEntities) {
                set.add(ent.getMediaURL().toString() + ":thumb");
            }
        }
        if (null != urlEntities) {
            for (URLEntity ent : urlEntities) {
                // An entity with no expanded URL has no host to test, so it is skipped.
                if (ent.getExpandedURL() == null) {
                    continue;
                }
                String host = ent.getExpandedURL().getHost();
                if (host.equals("twitpic.com")) {
                    set.add("http://twitpic.com/show/thumb/"
                            + ent.getExpandedURL().getPath());
                } else if (host.equals("yfrog.com")) {
                    set.add(ent.getExpandedURL().toString() + ":small");
                }
            }
        }
        // Copies at most three entries and leaves the rest null; for example, one media entity and
        // no matching links give {mediaURL:thumb, null, null}.
        Iterator<String> i = set.iterator();
        for (int j = 0; j < 3 && i.hasNext(); j++) {
            thumbs[j]=i.next();
        }
        return thumbs;
    }

    /**
     * Does nothing when no ad view has been set.
     */
    public void destroyAd() {
        if (null != adView) {
            adView.destroy();
        }
    }

    public int getNewItemCount() {
        return newItemCount;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    public void setNewItemCount(int newItemCount) {
        this.newItemCount = newItemCount;
    }

    /**
     * Puts the batch at the head of the list. The new-item count only grows when the list already
     * had items and the count was already non-zero: with 20 statuses, a count of 3 and 5 prepended
     * it becomes 8, but a count of 0 stays 0. No notifyDataSetChanged here, so the caller must
     * redraw.
     */
    public void prependStatuses(List list) {
        if (statuses.size() != 0 && newItemCount != 0) {
            newItemCount += list.size();
        }
        this.statuses.addAll(0, list);
        this.loadedTop = true;
    }

    public int indexOfStatus(Status status) {
        return statuses.indexOf(status);
    }

    /**
     * Keeps the replacement at the old position: the index is found first, the first equal element
     * is removed, and the new status is inserted at that index. A status not in the list changes
     * nothing and triggers no redraw.
     */
    public void replaceStatus(Status status, Status newStatus) {
        int i = statuses.indexOf(status);
        if (i != -1) {
            statuses.remove(status);
            statuses.add(i, newStatus);
            notifyDataSetChanged();
        }
    }

    public void setLoadedTop(boolean loadedTop) {
        this.loadedTop = loadedTop;
    }

    public boolean isLoadedTop() {
        return loadedTop;
    }

    /**
     * Empties the shared list, zeroes the new-item count and redraws; the loaded flags and
     * adCounter keep their values.
     */
    public void clear() {
        statuses.clear();
        newItemCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Adds the batch at the end without notifyDataSetChanged, so the caller must redraw.
     */
    public void appendStatuses(List list) {
        this.statuses.addAll(list);
        loadedBottom = true;
    }

    public void removeStatus(Status status) {
        // Redraws only when an equal status was really in the list.
        if (statuses.remove(status)) {
            notifyDataSetChanged();
        }
    }

    public void setLoadedBottom(boolean loadedBottom) {
        this.loadedBottom = loadedBottom;
    }
    
    public boolean isLoadedBottom() {
        return loadedBottom;
    }

    public boolean isAdPending() {
		return adPending;
	}

    /**
     * Requests a new ad for the ad view and clears the pending flag.
     */
	public void loadAd() {
		 // Expects adView to be set; adPending is only raised inside getView's adView != null
		 // branch.
		 adView.loadAd(new AdRequest());
		 adPending=false;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
    @Override
    public int getCount() {
        return statuses.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Uses the tweet id as the row id, so the list must hold only Status objects.
        return ((Status) statuses.get(position)).getId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
	public View getView(int location, View view, ViewGroup parent) {
        // Rows are reused, so every view below is rebound on each call and nothing from the
        // previous tweet may be left unset.
        Status status = (Status) getItem(location);

        // long press context menu (dialogs)
        StatusDialog dialogs = new StatusDialog(activity,status,preferences,this);

        StatusViewHolder holder;
        // Rows created here get their StatusViewHolder as the tag in its constructor, so the cast
        // below depends on every recycled view coming from this branch.
        if (view == null) {
            view = View.inflate(activity,
                    R.layout.status_list_item2, null);
            holder = new StatusViewHolder(view);
        } else {
            holder = (StatusViewHolder) view.getTag();
        }
        if(tracking){
        	// Runs on every bind, so a tweet scrolled into view again is passed again.
        	imageLoader.addMentionSearch(status.getUser().getScreenName());
        }
        
        if (adView != null) {
            // This reused row held the ad and is about to show another tweet, so the ad's current
            // parent is emptied and hidden before the ad can move.
            if (holder.adAttached) {
                // Assumes the ad's parent is a LinearLayout.
                LinearLayout adParent = (LinearLayout) adView.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                    adParent.setVisibility(View.GONE);
                }
                holder.adAttached = false;
            }
            // Places the ad on calls where adCounter % 30 == 6, that is on the 6th, 36th and 66th
            // call and so on.
            if ((adCounter % 30) == 6) {
            	// After the first ninety calls, every third placement asks for a fresh ad: 96, 186
            	// and 276 pass both tests, while 6 fails the > 90 test.
            	if(adCounter>90 && ((adCounter % 90)==6)){
            		adPending=true;
            	}
                // A view can have only one parent and addView throws if it already has one, so the
                // ad is detached from whatever row shows it first.
                LinearLayout adParent = (LinearLayout) adView.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                    adParent.setVisibility(View.GONE);
                }

                holder.adLayout.addView(adView);
                holder.adLayout.setVisibility(View.VISIBLE);
                holder.adAttached = true;
            }
            ++adCounter;
        }
        // Reads the font size from preferences on every bind, so a changed setting also reaches
        // reused rows.
        holder.statusTextView.setTextSize(preferences.getFontSize());
        // Clears the reused row's old avatar before the new one is loaded.
        holder.avatarView.setImageBitmap(null);
        // For a retweet, the main fields show the retweeted tweet's author and text, while the
        // retweeter appears only as the small avatar in retweeterView.
        if (status.isRetweet()) {
            holder.userNameView
                    .setText(status.getRetweetedStatus().getUser().getName());
            // change the color if the user is verified
            if (status.getRetweetedStatus().getUser().isVerified()) {
                holder.screenNameView.setTextColor(preferences.getVerifiedColor());
            } else {
                // screenNameColor is the holder's default colour; restoring it stops a row reused
                // from a verified user keeping the verified colour.
                holder.screenNameView.setTextColor(holder.screenNameColor);
            }
            holder.screenNameView.setText(status.getRetweetedStatus().getUser()
                    .getScreenName());
            // The URL is stored in the tag before imageLoader.loadImage is handed avatarView after
            // both branches.
            holder.avatarView.setTag(status.getRetweetedStatus().getUser()
                    .getProfileImageURL().toString());

            ProfileClickListener listener = new ProfileClickListener(activity,status.getRetweetedStatus().getUser(),null);
            holder.avatarView.setOnClickListener(listener);
            holder.avatarView.setOnLongClickListener(dialogs);
            holder.nameLayout.setOnClickListener(listener);
            holder.nameLayout.setOnLongClickListener(dialogs);
            holder.statusTextView
                    .setText(TweetLinkifier.linkify(activity, status.getRetweetedStatus(), preferences));
            holder.retweeterView.setTag(status.getUser()
                    .getProfileImageURL().toString());
            // The retweeter's image is loaded here, while the main avatar is loaded after the
            // branch.
            imageLoader.loadImage(holder.retweeterView);
            holder.retweeterView.setVisibility(View.VISIBLE);

            listener = new ProfileClickListener(activity,status.getUser(),null);
            holder.retweeterView.setOnClickListener(listener);
            holder.retweeterView.setOnLongClickListener(dialogs);
        } else {
            holder.userNameView.setText(status.getUser().getName());
            if (status.getUser().isVerified()) {
                holder.screenNameView.setTextColor(preferences.getVerifiedColor());
            } else {
                holder.screenNameView.setTextColor(holder.screenNameColor);
            }
            holder.screenNameView.setText(status.getUser().getScreenName());
            holder.avatarView.setTag(status.getUser().getProfileImageURL()
                    .toString());

            ProfileClickListener listener = new ProfileClickListener(activity,status.getUser(),null);
            
            holder.avatarView.setOnClickListener(listener);
            holder.avatarView.setOnLongClickListener(dialogs);
            holder.nameLayout.setOnClickListener(listener);
            holder.nameLayout.setOnLongClickListener(dialogs);
            holder.statusTextView.setText(TweetLinkifier.linkify(activity, status, preferences));

            // Hidden for plain tweets because a reused row may still show a retweeter.
            holder.retweeterView.setVisibility(View.GONE);
        }

        imageLoader.loadImage(holder.avatarView);
        holder.timeView.setText(timeSpanConverter.toTimeSpanString(status
                .getCreatedAt().getTime()));
        // Strips every HTML tag from the client source; for example, <a href="...">App</a> becomes
        // "via App".
        holder.viaView.setText("via " + status.getSource().replaceAll("<[^>]+>", ""));
		
        // add long press context menu to status text (TextView)
        holder.statusTextView.setOnLongClickListener(dialogs);
        // A long press anywhere on the row also opens the status dialog.
        view.setOnLongClickListener(dialogs);
        return view;
    }

}
