/*
 * Supplies five fixed fragments to a FragmentPagerAdapter. They are built once in the constructor
 * and kept in a raw list, and getCount and getItem only read that list, so the page order is the
 * order in which they were added.
 */
package com.wellabex.twitter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.wellabex.twitter.StatusListActivity;
import com.wellabex.twitter.fragment.MentionsFragment;
import com.wellabex.twitter.fragment.MessagesFragment;
import com.wellabex.twitter.fragment.MyListsFragment;
import com.wellabex.twitter.fragment.SearchFragment;
import com.wellabex.twitter.fragment.StatusListFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

	ArrayList pages = new ArrayList();

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		// StatusListActivity.currentScreenName is read once, when this adapter is constructed; a
		// later change to that static field does not reach this fragment.
		pages.add(new MyListsFragment(StatusListActivity.currentScreenName));
        pages.add(new MessagesFragment());
        pages.add(new StatusListFragment());
        pages.add(new MentionsFragment());
        pages.add(new SearchFragment());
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
