/*
 * Tests the main screen's home timeline and mentions against sixty extra statuses by carol that
 * all mention alice, added through the launch hook. Each test waits through host.settle for a row
 * count, then pages, unfollows or posts and waits again. Texts are read newest first, so index 0
 * is the latest status.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	private AppHost host;
	private StatusListActivity main;

	@Before
	public void start() throws Exception {
		host = AppHost.launch(twitter -> {
			for (int i = 1; i <= 60; i++) {
				twitter.post("carol", "@alice note " + i);
			}
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void theHomeTimelineLoadsFirstAndOlderPages() {
		ListView list = AppHost.list(main.timelineFragment);
		// the first sync keeps the newest 51 of the 63 statuses
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 51));
		assertEquals("@alice note 60", AppHost.texts(list).get(0));
		// Scrolling to the end loads the older page, adding the remaining 12 for 63: the 60 notes
		// and three older statuses, the oldest being "Good morning #coffee".
		AppHost.scrollToEnd(list, main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 63));
		assertEquals("Good morning #coffee", AppHost.texts(list).get(62));
	}

	@Test
	public void afterAFollowChangeTheTimelineIsRefreshed() throws Exception {
		ListView list = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 51));
		ProfileActivity carol = (ProfileActivity) host.open(new android.content.Intent(main, ProfileActivity.class)
				.putExtra("screenName", "carol"));
		host.settle();
		// alice already follows carol, so the button unfollows; the timeline is then left with
		// bob's two statuses, newest first.
		carol.findViewById(R.id.follow_action).performClick();
		assertTrue(host.settle(() -> !host.twitter.isFollowing("alice", "carol")));
		host.back();
		assertTrue(host.settle(() -> AppHost.texts(list)
				.equals(java.util.Arrays.asList("@alice lunch today?", "Good morning #coffee"))));
	}

	@Test
	public void newStatusesFromTheStreamReachTheTimelineWithAToast() {
		ListView list = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 51));
		// A status posted to host.twitter after the first load must arrive without a reload, land
		// at the top and raise a toast naming its author.
		host.twitter.post("bob", "Fresh news");
		assertTrue(host.settle(() -> AppHost.texts(list).get(0).equals("Fresh news")));
		assertEquals("new Tweet from bob", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mentionsLoadFirstAndOlderPages() {
		ListView list = AppHost.list(main.mentionsFragment);
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 51));
		assertEquals("@alice note 60", AppHost.texts(list).get(0));
		AppHost.scrollToEnd(list, main.mentionsFragment);
		// Mentions hold 61: the 60 notes plus bob's older "@alice lunch today?", last at index 60.
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 61));
		assertEquals("@alice lunch today?", AppHost.texts(list).get(60));
	}

	@Test
	public void backOnTheTimelineAsksBeforeLeaving() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog; the positive one finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(main.isFinishing());
	}
}
