/*
 * Drives TwitterEventService under Robolectric: each test starts the service on the top activity
 * with an intent from IntentFactory, lets the host settle, then reads the toast the service
 * showed. Only the last test builds a second service instance, to check that a session outlives
 * the instance that stored it.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.wellabex.twitter.model.TimelineStore;
import com.wellabex.twitter.service.TwitterEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

/** The service without a session, with a failing call or a refused token, and across restarts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.launch();
	}

	@After
	public void stop() {
		host.stop();
	}

	private void request(android.content.Intent intent) {
		host.top().startService(intent);
		host.settle();
	}

	@Test
	public void aRequestWithoutASessionIsRefused() {
		request(IntentFactory.createRequest(15));
		assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailingCallReportsTwittersError() {
		host.signIn("alice", "secret");
		// The toast must carry the error text for the unknown screen name "nobody", not a generic
		// failure message.
		request(IntentFactory.createRequest(6).putExtra("screenName", "nobody"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("User not found: nobody"));
		request(IntentFactory.createRequest(TwitterEventService.UPDATE_PROFILE_IMAGE).putExtra("account.map", "gone"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("gone"));
	}

	@Test
	public void aSessionWithATokenTwitterDoesNotKnowIsRefused() {
		// The token has the id-dash-suffix shape that sign-in hands out, but it was never issued,
		// so the next request is refused and its toast must say so; currentUser is written by hand
		// because no sign-in ran to set it.
		request(IntentFactory.createRequest(TwitterEventService.ADD_SESSION)
				.putExtra("session", new TimelineStore("alice", new AccessToken("1001-forgotten", "secret"))));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("currentUser", "alice").commit();
		request(IntentFactory.createRequest(2));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Could not authenticate you."));
	}

	@Test
	public void sessionsAreKeptAcrossRuns() {
		host.signIn("alice", "secret");
		// A fresh service instance, built after sign-in, must still report alice, so the session
		// has to be kept somewhere beyond the service that stored it.
		TwitterEventService restarted = org.robolectric.Robolectric.buildService(TwitterEventService.class).create().get();
		assertEquals("alice", restarted.currentSession().getScreenName());
	}
}
