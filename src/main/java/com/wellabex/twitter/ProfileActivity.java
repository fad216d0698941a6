/*
 * Shows a user's profile as five swipeable pages around a central detail page, with a row of
 * indicator images marking the current page. The user comes from the launch extras, and the screen
 * name is taken from that user when no explicit name is given. Selecting a page asks its fragment
 * to load. ProfileReceiver is registered between onResume and onPause; it passes service responses
 * for the same screen name to the fragment that handles each response code. Each resume also sends
 * request 43 to the app's service.
 */
package com.wellabex.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.wellabex.twitter.adapter.ProfilePagerAdapter;
import com.wellabex.twitter.fragment.MyListsFragment;
import com.wellabex.twitter.fragment.PagedFragment;
import com.wellabex.twitter.fragment.ProfileDetailFragment;
import com.wellabex.twitter.fragment.UserTimelineFragment;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;

import java.util.ArrayList;

import twitter4j.User;

/**
 * User profile activity.
 *
 */
public class ProfileActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private Preferences settings;
    /**
     * One indicator image per page, indexed by page number; onPageSelected hides the old one and
     * shows the new one.
     */
    private ArrayList pageIndicators;
    ProfileDetailFragment profileFragment;
    UserTimelineFragment tweetsFragment;
    MyListsFragment listsFragment;
    PagedFragment friendsFragment;
    PagedFragment followersFragment;
    private ProfilePagerAdapter pagerAdapter;
    private ProfileReceiver profileReceiver;
    /**
     * Starts at 2, the detail page shown first, and follows the pager so the back key and the
     * indicators stay in step.
     */
    private int currentPage = 2;
    /**
     * ProfileReceiver uses this to drop responses meant for other profiles.
     */
    String screenName;
    public User user;

    public void selectPage(int page) {
        pager.setCurrentItem(page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 

        if(resultCode == RESULT_OK) {
            // Any successful result replaces the shown user with the "user" extra and passes it to
            // the detail page.
            user = (User) data.getSerializableExtra("user");
            profileFragment.setUser(user);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {       
        settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));

        if ("dark".equals(settings.getThemes()))
            setTheme(android.R.style.Theme_Black_NoTitleBar);
        else
            setTheme(android.R.style.Theme_Light_NoTitleBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        pageIndicators = new ArrayList();
        pageIndicators.add(findViewById(R.id.imageView0));
        pageIndicators.add(findViewById(R.id.imageView1));
        pageIndicators.add(findViewById(R.id.imageView2));
        pageIndicators.add(findViewById(R.id.imageView3));
        pageIndicators.add(findViewById(R.id.imageView4));
        profileReceiver = new ProfileReceiver(this);
        screenName = getIntent().getStringExtra("screenName");
        user = (User) getIntent().getSerializableExtra("user");

        // Falls back to the user object's name when no screen name extra is given, so at least one
        // of the two extras must be present.
        if (screenName == null)
            screenName = user.getScreenName();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), screenName, user);
        // The casts depend on the adapter's page order: 0 friends, 1 lists, 2 profile detail,
        // 3 tweets, 4 followers.
        listsFragment = (MyListsFragment) pagerAdapter.getItem(1);
        friendsFragment = (PagedFragment) pagerAdapter.getItem(0);
        profileFragment = (ProfileDetailFragment) pagerAdapter.getItem(2);
        tweetsFragment = (UserTimelineFragment) pagerAdapter.getItem(3);
        followersFragment = (PagedFragment) pagerAdapter.getItem(4);
        // The adapter is set only after the fragments are captured, and the detail page is then
        // selected to match currentPage.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(2);
        System.out.println("profile created");
    }

    @Override
    protected void onDestroy() {
        // Releases the tweets fragment's ad view, if it created one, before the activity is
        // destroyed.
        if(tweetsFragment.adView != null)
            tweetsFragment.adView.destroy();

        super.onDestroy();
    }

    /**
     * Go back to the profile detail page if another page is shown when the
     * back key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any other page returns to the detail page; back on the detail page closes the
        // activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage != 2) {
                pager.setCurrentItem(2);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Request loading of the content on the selected page and move the page
     * indicator to it.
     */
    @Override
    public void onPageSelected(int position) {
        // Page 2 has no case, so selecting the detail page requests nothing.
        switch (position) {
        case 0:
            friendsFragment.loadContent();
            break;
        case 3:
            tweetsFragment.loadContent();
            break;
        case 1:
            listsFragment.requestAllLists();
            break;
        case 4:
            followersFragment.loadContent();
            break;
        }

        // Visibility is swapped only on a real change, so selecting the same page again leaves its
        // indicator shown.
        if (currentPage != position) {
            ((ImageView) pageIndicators.get(currentPage)).setVisibility(View.INVISIBLE);
            ((ImageView) pageIndicators.get(position)).setVisibility(View.VISIBLE);
        }
        currentPage = position;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(profileReceiver);
        // Drops views that are still waiting for images from the shared cache once this screen
        // leaves the foreground.
        ImageCache.instance.clearPendingViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter responseFilter = new IntentFilter("com.wellabex.twitter.response");
        // Only broadcasters that hold the named permission can reach the receiver.
        registerReceiver(profileReceiver, responseFilter, "com.wellabex.twitter.permission.RESPONSE", null);        
        // Request 43 is sent on every resume, not only the first.
        final Intent request = IntentFactory.createRequest(43);
        request.setPackage(getPackageName());
        startService(request);
    }

    public static class ProfileReceiver extends BroadcastReceiver {
        final ProfileActivity activity;

        public ProfileReceiver(ProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String sn = intent.getStringExtra("screenName");
            // Responses for other screen names are dropped; a response with no name also fails
            // this check.
            if(!activity.screenName.equals(sn)) {
                return;
            }

            // Codes 5, 6, 7, 31 and 36 go to the detail page, 12 to friends, 13 to followers, 14
            // and 37 to tweets and 23 to lists. Any other code is ignored.
            switch(intent.getIntExtra("what", 0)) {
            case 5:
                activity.profileFragment.handleResponse(intent);
                break;
            case 6:
                activity.profileFragment.handleResponse(intent);
                break;
            case 7:
                activity.profileFragment.handleResponse(intent);
                break;
            case 12:
                activity.friendsFragment.handleResponse(intent);
                break;
            case 13:
                activity.followersFragment.handleResponse(intent);
                break;
            case 14:
                activity.tweetsFragment.handleResponse(intent);
                break;
            case 37:
                activity.tweetsFragment.handleResponse(intent);
                break;
            case 23:
                activity.listsFragment.handleResponse(intent);
                break;
            case 31:
                activity.profileFragment.handleResponse(intent);
                break;
            case 36:
                activity.profileFragment.handleResponse(intent);
                break;
            }
        }       
    }
}
