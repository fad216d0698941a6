/*
 * Drives sign-in and account switching end to end through AppHost. Each test launches a fresh
 * host, signs in through Entry, and uses settle to wait for the timeline, toasts or gathered
 * mention names to reach the expected state. Every settle result is asserted, so a condition that
 * never holds fails the test. The host is stopped after each test so nothing carries into the next
 * one.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.launch();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Valid only once a sign-in has brought StatusListActivity to the top; before that Entry is on
	 * top and the cast fails.
	 */
	private StatusListActivity main() {
		return (StatusListActivity) host.top();
	}

	@Test
	public void withNoAccountTheStartOpensEntry() {
		assertTrue(host.top() instanceof Entry);
	}

	@Test
	public void signingInShowsThatUsersHomeTimeline() {
		host.signIn("alice", "secret");
		// alice's home timeline in the host holds three statuses, newest first, so row 0 is bob's
		// mention of her.
		assertTrue(host.settle(() -> AppHost.texts(AppHost.list(main().timelineFragment)).size() == 3));
		assertEquals("@alice lunch today?", AppHost.texts(AppHost.list(main().timelineFragment)).get(0));
		// The signed-in name must also be written to default shared preferences under currentUser.
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("currentUser", null));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordSignsNobodyIn() {
		Entry entry = (Entry) host.top();
		// Both fields are still empty here, so the first click only shows the prompt toast.
		entry.findViewById(R.id.sign_in).performClick();
		assertEquals("Please enter your screen name and password.", ShadowToast.getTextOfLatestToast());
		entry.screenNameEdit.setText("alice");
		entry.passwordEdit.setText("wrong");
		entry.findViewById(R.id.sign_in).performClick();
		// The wrong password is rejected only after the request returns, so the toast is awaited;
		// the screen must stay open for another try.
		assertTrue(host.settle(() -> ShadowToast.getTextOfLatestToast().contains("invalid")));
		assertFalse(entry.isFinishing());
	}

	@Test
	public void switchingAccountsShowsTheOtherAccountsTimeline() throws Exception {
		host.signIn("alice", "secret");
		// the authors on alice's timeline are kept for her @ suggestions
		assertTrue(host.settle(() -> com.wellabex.twitter.text.ImageCache.instance.getMentionSearches().contains("carol")));
		// The accounts menu item opens Entry again, and follow picks it up so bob can be signed in
		// next to alice.
		main().onOptionsItemSelected(new RoboMenuItem(R.id.accounts));
		host.follow();
		host.signIn("bob", "secret");
		// bob's timeline has two statuses; once it shows, the mention names gathered from alice's
		// timeline must be gone.
		assertTrue(host.settle(() -> AppHost.texts(AppHost.list(main().timelineFragment))
				.equals(java.util.Arrays.asList("@alice lunch today?", "Good morning #coffee"))));
		assertFalse(com.wellabex.twitter.text.ImageCache.instance.getMentionSearches().contains("carol"));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main().findViewById(R.id.pager);
		// Page 0 of the pager holds the lists tab, and bob owns one list in this host.
		pager.setCurrentItem(0);
		ListView lists = (ListView) main().myListsFragment.getView().findViewById(R.id.list_list);
		assertTrue(host.settle(() -> lists.getAdapter().getCount() == 1));

		main().onOptionsItemSelected(new RoboMenuItem(R.id.accounts));
		Entry entry = (Entry) host.follow();
		ListView accounts = (ListView) entry.findViewById(R.id.account_list);
		// Position 1 of the account list is alice; clicking it switches back, and back returns to
		// the main screen.
		assertEquals("alice", accounts.getAdapter().getItem(1));
		accounts.performItemClick(null, 1, 1);
		host.back();
		assertTrue(host.settle(() -> AppHost.texts(AppHost.list(main().timelineFragment)).size() == 3));
		assertTrue(com.wellabex.twitter.text.ImageCache.instance.getMentionSearches().contains("carol"));
		// Moving to page 1 and back to 0 makes the lists tab load again, now for alice, who owns
		// no lists in this host.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertTrue(host.settle(() -> lists.getAdapter().getCount() == 0));
	}
}
