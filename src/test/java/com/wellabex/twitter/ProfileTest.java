/*
 * Tests the profile screen: its details, the follow toggle, the notification switches, the tweets,
 * friends and followers pages, and editing one's own profile. Setup adds sixty fans who all follow
 * bob, then signs in alice, who already follows him. openBob taps the avatar on bob's status and
 * settles once, so the profile's details are loaded before a test reads them; text reads a
 * TextView's text by id.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private AppHost host;
	private StatusListActivity main;
	private ListView timeline;

	@Before
	public void start() throws Exception {
		host = AppHost.launch(twitter -> {
			for (int i = 1; i <= 60; i++) {
				twitter.addUser("fan" + i, "Fan " + i, "secret");
				twitter.follow("fan" + i, "bob");
			}
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		timeline = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(timeline).size() == 3));
	}

	@After
	public void stop() {
		host.stop();
	}

	private ProfileActivity openBob() throws Exception {
		// the avatar of bob's status opens his profile
		timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.avatar).performClick();
		ProfileActivity profile = (ProfileActivity) host.follow();
		host.settle();
		return profile;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsFollowingYouAndFollowToggle() throws Exception {
		ProfileActivity profile = openBob();
		assertEquals("@bob", text(profile, R.id.screen_name));
		// The 61 followers are the sixty fans plus alice.
		assertEquals("61", text(profile, R.id.followers));
		// The button offers unfollow because alice follows bob.
		assertEquals("unfollow", text(profile, R.id.follow_action));
		// Tapping following_me fetches whether bob follows alice and shows the answer.
		profile.findViewById(R.id.following_me).performClick();
		assertTrue(host.settle(() -> text(profile, R.id.following_me).equals("bob is following you.")));

		((CheckBox) profile.findViewById(R.id.noti_switch)).setChecked(true);
		// Notifications were just switched on; unfollowing must then disable vibrate, and the host
		// must show that alice no longer follows bob.
		profile.findViewById(R.id.follow_action).performClick();
		assertTrue(host.settle(() -> text(profile, R.id.follow_action).equals("follow")));
		assertFalse(profile.findViewById(R.id.vibrate).isEnabled());
		assertFalse(host.twitter.isFollowing("alice", "bob"));
		profile.findViewById(R.id.follow_action).performClick();
		assertTrue(host.settle(() -> text(profile, R.id.follow_action).equals("unfollow")));
		assertTrue(host.twitter.isFollowing("alice", "bob"));
	}

	@Test
	public void aProfileOpenedByNameShowsTheFollowStateAndItsSwitchWorksAfterFollowingAgain() throws Exception {
		// as a @bob link opens it
		ProfileActivity profile = (ProfileActivity) host.open(new Intent(main, ProfileActivity.class).putExtra("screenName", "bob"));
		// A profile opened by name still shows the follow state once it has loaded, and it toggles
		// both ways.
		assertTrue(host.settle(() -> text(profile, R.id.follow_action).equals("unfollow")));
		profile.findViewById(R.id.follow_action).performClick();
		assertTrue(host.settle(() -> text(profile, R.id.follow_action).equals("follow")));
		profile.findViewById(R.id.follow_action).performClick();
		assertTrue(host.settle(() -> text(profile, R.id.follow_action).equals("unfollow")));
		// After following again, the notification switch must be usable, and turning it on must
		// enable vibrate.
		CheckBox notify = (CheckBox) profile.findViewById(R.id.noti_switch);
		assertTrue(notify.isEnabled());
		notify.setChecked(true);
		assertTrue(((CheckBox) profile.findViewById(R.id.vibrate)).isEnabled());
	}

	@Test
	public void tweetsFriendsAndFollowersPagesLoad() throws Exception {
		ProfileActivity profile = openBob();
		// Page 3 holds bob's tweets, page 0 his friends and page 4 his followers.
		profile.selectPage(3);
		assertTrue(host.settle(() -> AppHost.texts(AppHost.list(profile.tweetsFragment))
				.equals(java.util.Arrays.asList("@alice lunch today?", "Good morning #coffee"))));
		profile.selectPage(0);
		assertTrue(host.settle(() -> AppHost.texts(AppHost.list(profile.friendsFragment)).equals(java.util.Arrays.asList("alice"))));
		profile.selectPage(4);
		ListView followers = AppHost.list(profile.followersFragment);
		// The first followers page has 50 names, newest follower first, so fan60 leads.
		assertTrue(host.settle(() -> AppHost.texts(followers).size() == 50));
		assertEquals("fan60", AppHost.texts(followers).get(0));
		followers.getAdapter().getView(0, null, followers);
		// Rows 40 to 44 reported visible out of 50 is the scroll the fragment answers by loading
		// the next page; that gives 61 names, with alice last as the oldest follower.
		profile.followersFragment.onScroll(followers, 40, 5, 50);
		assertTrue(host.settle(() -> AppHost.texts(followers).size() == 61));
		assertEquals("alice", AppHost.texts(followers).get(60));
	}

	@Test
	public void notificationSettingsAreSavedAndShownAgain() throws Exception {
		ProfileActivity profile = openBob();
		CheckBox notify = (CheckBox) profile.findViewById(R.id.noti_switch);
		assertTrue(notify.isEnabled());
		// All three switches are set and the screen is left; a fresh profile for bob must show
		// them checked again.
		notify.setChecked(true);
		((CheckBox) profile.findViewById(R.id.include_rt)).setChecked(true);
		((CheckBox) profile.findViewById(R.id.vibrate)).setChecked(true);
		host.back();

		ProfileActivity again = openBob();
		assertTrue(((CheckBox) again.findViewById(R.id.noti_switch)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.include_rt)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.vibrate)).isChecked());
	}

	@Test
	public void ownProfileIsEditedWithItsImageAndWebLink() throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
		ProfileActivity profile = (ProfileActivity) host.follow();
		// On alice's own profile the follow button reads edit; the settle waits for it to be
		// enabled and for her name to appear.
		Button edit = (Button) profile.findViewById(R.id.follow_action);
		assertTrue(host.settle(() -> edit.isEnabled() && text(profile, R.id.screen_name).equals("@alice")));
		assertEquals("edit", edit.getText().toString());
		edit.performClick();
		EditProfileActivity editor = (EditProfileActivity) host.follow();

		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		// The picked image is a three-byte file, and afterwards the host must hold exactly those
		// bytes for alice, so the image is uploaded as read.
		new FileOutputStream(image).write(new byte[] { 1, 2, 3 });
		editor.findViewById(R.id.pick_image).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertTrue(host.settle(() -> java.util.Arrays.equals(new byte[] { 1, 2, 3 }, host.twitter.imageOf("alice"))));

		((EditText) editor.findViewById(R.id.name_input)).setText("Alice A.");
		((EditText) editor.findViewById(R.id.url_input)).setText("http://alice.example/");
		// Saving closes the editor; back on the profile, the new name shows and the web button
		// opens the new address.
		editor.findViewById(R.id.save).performClick();
		assertTrue(host.settle(editor::isFinishing));
		host.back();
		assertEquals("Alice A.", text(profile, R.id.user_name));
		profile.findViewById(R.id.web).performClick();
		assertEquals(Uri.parse("http://alice.example/"), shadowOf(profile).getNextStartedActivity().getData());
	}
}
