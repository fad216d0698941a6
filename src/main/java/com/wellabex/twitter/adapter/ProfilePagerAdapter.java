/*
 * Supplies the five pages of a profile screen, each built for one screen name in the constructor;
 * only the detail page also receives the User object. getItem returns the stored instances by
 * position, so the page order is friends, lists, detail, timeline, followers.
 */
package com.wellabex.twitter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellabex.twitter.fragment.FollowersFragment;
import com.wellabex.twitter.fragment.FriendsFragment;
import com.wellabex.twitter.fragment.MyListsFragment;
import com.wellabex.twitter.fragment.ProfileDetailFragment;
import com.wellabex.twitter.fragment.UserTimelineFragment;

import java.util.ArrayList;

import twitter4j.User;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

	ArrayList pages = new ArrayList();

	public ProfilePagerAdapter(FragmentManager fm, String screenName, User user) {
		super(fm);
        pages.add(new FriendsFragment(screenName));
        pages.add(new MyListsFragment(screenName));
        // The User is passed on exactly as received.
        pages.add(new ProfileDetailFragment(user, screenName));
        pages.add(new UserTimelineFragment(screenName));
        pages.add(new FollowersFragment(screenName));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) pages.get(position);
	}

}
