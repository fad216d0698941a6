/*
 * Exercises the dialog a long press on a status opens, in the timeline, the favorites list and a
 * profile's tweets. The launch hook adds two statuses and a favorite to host.twitter; setup then
 * signs alice in and waits for five timeline rows. Each test presses a dialog button, settles the
 * host, and checks both the list on screen and what host.twitter now holds.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusDialogTest {
	private AppHost host;
	private StatusListActivity main;
	private ListView timeline;
	private long favoriteId;

	@Before
	public void start() throws Exception {
		// carol's status is favorited by alice so the favorites list holds exactly one entry, and
		// alice's own status is the one that offers delete.
		host = AppHost.launch(twitter -> {
			favoriteId = twitter.post("carol", "An old favorite");
			twitter.favorite("alice", favoriteId);
			twitter.post("alice", "My own words");
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		timeline = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(timeline).size() == 5));
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Long-presses the row that shows the text and returns the dialog. */
	private AlertDialog longPress(ListView list, String text) {
		// The row index comes from the visible texts, so a text not shown gives index -1, which is
		// passed on to getView unchanged.
		list.getAdapter().getView(AppHost.texts(list).indexOf(text), null, list).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void retweetAndFavoriteChangeTwitter() {
		AlertDialog dialog = longPress(timeline, "@alice lunch today?");
		// A status by someone else offers retweet and favorite but neither delete nor unfavorite.
		assertNull(dialog.findViewById(R.id.delete));
		assertNull(dialog.findViewById(R.id.unfavorite));
		dialog.findViewById(R.id.retweet).performClick();
		assertTrue(host.settle(() -> ShadowToast.showedToast("Retweeted successfully")));
		// The retweet becomes alice's newest status, its text prefixed with "RT @bob: " for the
		// original author.
		assertEquals("RT @bob: @alice lunch today?", host.twitter.statusesOf("alice").get(0));

		longPress(timeline, "@alice lunch today?").findViewById(R.id.favorite).performClick();
		assertTrue(host.settle(() -> ShadowToast.showedToast("Added to Favorite")));
		assertTrue(host.twitter.favorites("alice").contains("@alice lunch today?"));
	}

	@Test
	public void anOwnStatusOffersDeleteAndLeavesTheTimeline() {
		AlertDialog dialog = longPress(timeline, "My own words");
		assertNull(dialog.findViewById(R.id.retweet));
		dialog.findViewById(R.id.delete).performClick();
		assertTrue(host.settle(() -> !AppHost.texts(timeline).contains("My own words")));
		assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
		assertFalse(host.twitter.statusesOf("alice").contains("My own words"));
	}

	@Test
	public void removingAFavoriteTakesItOutOfTheFavoritesList() throws Exception {
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		host.settle();
		// With the pager on page 0, myListsFragment's favorites button opens a SingleListActivity.
		main.myListsFragment.getView().findViewById(R.id.favorites).performClick();
		SingleListActivity favorites = (SingleListActivity) host.follow();
		assertTrue(host.settle(() -> AppHost.texts(favorites.listView).equals(java.util.Arrays.asList("An old favorite"))));
		AlertDialog dialog = longPress(favorites.listView, "An old favorite");
		// Within the favorites list the dialog swaps favorite for unfavorite.
		assertNull(dialog.findViewById(R.id.favorite));
		dialog.findViewById(R.id.unfavorite).performClick();
		assertTrue(host.settle(() -> AppHost.texts(favorites.listView).isEmpty()));
		assertTrue(host.twitter.favorites("alice").isEmpty());
	}

	@Test
	public void shareOffersTheStatusTextToOtherApps() {
		longPress(timeline, "@alice lunch today?").findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text quotes the status text in double quotes.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"@alice lunch today?\""));
	}

	@Test
	public void statusesDeletedWhileTheMainScreenWasAwayLeaveItOnReturn() throws Exception {
		main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.profile));
		ProfileActivity profile = (ProfileActivity) host.follow();
		// Page 3 of the profile shows tweetsFragment's list of alice's own statuses.
		profile.selectPage(3);
		ListView tweets = AppHost.list(profile.tweetsFragment);
		assertTrue(host.settle(() -> AppHost.texts(tweets).contains("My own words")));
		longPress(tweets, "My own words").findViewById(R.id.delete).performClick();
		assertTrue(host.settle(() -> !AppHost.texts(tweets).contains("My own words")));
		assertNotNull(AppHost.texts(timeline).contains("My own words"));
		host.back();
		// Returning to the main screen must drop the status deleted from the profile, without the
		// timeline being refreshed by hand.
		assertTrue(host.settle(() -> !AppHost.texts(timeline).contains("My own words")));
	}
}
