/*
 * Covers the search tab, topic and user searches, the screens they open, and list subscriptions.
 * Setup seeds sixty #news posts by carol, thirty users reader1 to reader30 and a family list of
 * alice's that holds bob. It then signs alice in and waits for more than fifty timeline rows.
 * showPage moves the main pager and settles so the tab on show can load. search types into the
 * search box on page 4, clicks the given button and returns the SingleListActivity that opens.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAndListsTest {
	private AppHost host;
	private StatusListActivity main;

	@Before
	public void start() throws Exception {
		host = AppHost.launch(twitter -> {
			for (int i = 1; i <= 60; i++) {
				twitter.post("carol", "#news item " + i);
			}
			for (int i = 1; i <= 30; i++) {
				twitter.addUser("reader" + i, "Reader " + i, "secret");
			}
			twitter.addList("alice", "family", "", "bob");
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		// This wait is not asserted; each test waits again for the state it reads.
		host.settle(() -> AppHost.texts(AppHost.list(main.timelineFragment)).size() > 50);
	}

	@After
	public void stop() {
		host.stop();
	}

	private void showPage(int page) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
		host.settle();
	}

	private SingleListActivity search(String text, int button) throws Exception {
		showPage(4);
		((AutoCompleteTextView) main.searchFragment.getView().findViewById(R.id.search_edit_text)).setText(text);
		main.searchFragment.getView().findViewById(button).performClick();
		return (SingleListActivity) host.follow();
	}

	@Test
	public void trendsFillTheSearchTabAndOpenTheirTweetsOrAQuote() throws Exception {
		showPage(4);
		ListView trends = (ListView) main.searchFragment.getView().findViewById(R.id.recent_search_list);
		// Two trends arrive, with #news first.
		assertTrue(host.settle(() -> trends.getAdapter().getCount() == 2));
		TextView first = (TextView) trends.getAdapter().getView(0, null, trends).findViewById(R.id.textView1);
		assertEquals("#news", first.getText().toString());

		// Tapping the second trend opens its tweets, two of them here; a long press instead starts
		// a post holding the trend and a space.
		trends.getAdapter().getView(1, null, trends).performClick();
		SingleListActivity results = (SingleListActivity) host.follow();
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 2));
		host.back();
		trends.getAdapter().getView(1, null, trends).performLongClick();
		assertEquals("#coffee ", ((PostActivity) host.follow()).postText.getText().toString());
	}

	@Test
	public void aTopicSearchPagesAndIsOfferedAgain() throws Exception {
		SingleListActivity results = search("news", R.id.search_topic);
		// A topic search shows 40 results, newest first, and 61 once scrolled to the end.
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 40));
		assertEquals("#news item 60", AppHost.texts(results.listView).get(0));
		AppHost.scrollToEnd(results.listView, results);
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 61));
		host.back();
		android.widget.ArrayAdapter<?> suggestions = (android.widget.ArrayAdapter<?>) ((AutoCompleteTextView) main.searchFragment
				.getView().findViewById(R.id.search_edit_text)).getAdapter();
		// Filtering the box's suggestions by ne must yield news exactly once, so the finished
		// search was saved without a duplicate.
		suggestions.getFilter().filter("ne");
		assertTrue(host.settle(() -> suggestions.getCount() == 1 && "news".equals(suggestions.getItem(0))));
	}

	@Test
	public void aListScreenLeavesAnswersForAnotherKindOfListAlone() throws Exception {
		twitter4j.Status status = (twitter4j.Status) AppHost.list(main.timelineFragment).getAdapter().getItem(0);
		// alice favorites a status first, so an answer listing her favorites has content.
		host.twitter.favorite("alice", status.getId());
		SingleListActivity topic = search("news", R.id.search_topic);
		// A request with what value 18, the same value the favorites screen below is opened with,
		// is sent for alice while the topic screen is open; the topic rows must stay at 40.
		topic.startService(IntentFactory.createRequest(18).putExtra("screenName", "alice"));
		assertTrue(host.settle(() -> AppHost.texts(topic.listView).size() == 40));
		// carol has no favorites, so her list stays empty while other answers arrive
		SingleListActivity favorites = (SingleListActivity) host.open(new android.content.Intent(main, SingleListActivity.class)
				.putExtra("what", 18).putExtra("screenName", "carol"));
		// carol's screen then gets a topic request and one carrying the status; waiting until
		// alice has no favorites shows the last request was handled, and carol's list must still
		// be empty.
		favorites.startService(IntentFactory.createRequest(19).putExtra("topic", "news"));
		favorites.startService(IntentFactory.createRequest(38).putExtra("status", status));
		assertTrue(host.settle(() -> host.twitter.favorites("alice").isEmpty()));
		assertEquals(0, AppHost.texts(favorites.listView).size());
	}

	@Test
	public void aSearchResultsDialogRetweetsRepliesAndQuotes() throws Exception {
		SingleListActivity results = search("coffee", R.id.search_topic);
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 2));
		android.app.AlertDialog dialog = longPress(results.listView, 0);
		// The dialog for a search result has no favorite or delete buttons.
		assertNull(dialog.findViewById(R.id.favorite));
		assertNull(dialog.findViewById(R.id.delete));
		dialog.findViewById(R.id.retweet).performClick();
		assertTrue(host.settle(() -> ShadowToast.showedToast("Retweeted successfully")));
		// The retweet becomes alice's newest status, prefixed with RT @carol:.
		assertEquals("RT @carol: Reading http://example.com/news about #coffee", host.twitter.statusesOf("alice").get(0));

		long id = ((twitter4j.Tweet) results.listView.getAdapter().getItem(0)).getId();
		longPress(results.listView, 0).findViewById(R.id.reply).performClick();
		PostActivity reply = (PostActivity) host.follow();
		assertEquals("@carol ", reply.postText.getText().toString());
		// The reply screen gets the result's id as statusId; 0 would mean the extra is missing.
		assertEquals(id, reply.getIntent().getLongExtra("statusId", 0));
		host.back();
		longPress(results.listView, 0).findViewById(R.id.quote).performClick();
		// A quote from search results holds the bare text and a space, without the @author prefix
		// that a timeline quote carries.
		assertEquals("Reading http://example.com/news about #coffee ",
				((PostActivity) host.follow()).postText.getText().toString());
	}

	/**
	 * Builds a fresh row view, long-clicks it and returns the dialog Robolectric recorded last.
	 */
	private android.app.AlertDialog longPress(ListView list, int position) {
		list.getAdapter().getView(position, null, list).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aUserSearchPagesAndAnEmptyFieldDoesNothing() throws Exception {
		SingleListActivity results = search("reader", R.id.search_name);
		// User search pages by 20: the first 20 readers, then all 30 after scrolling.
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 20));
		AppHost.scrollToEnd(results.listView, results);
		assertTrue(host.settle(() -> AppHost.texts(results.listView).size() == 30));
		host.back();
		((AutoCompleteTextView) main.searchFragment.getView().findViewById(R.id.search_edit_text)).setText("");
		main.searchFragment.getView().findViewById(R.id.search_topic).performClick();
		// With the box emptied, a topic search click starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void listsOpenTheirTimelineAndSubscriptionsChangeTheTab() throws Exception {
		showPage(0);
		ListView lists = (ListView) main.myListsFragment.getView().findViewById(R.id.list_list);
		// alice starts with her one list, family.
		assertTrue(host.settle(() -> lists.getAdapter().getCount() == 1));

		// bob's list, found on his profile, is subscribed to and joins the tab
		ProfileActivity profile = (ProfileActivity) host.open(new android.content.Intent(main, ProfileActivity.class)
				.putExtra("screenName", "bob"));
		profile.selectPage(1);
		ListView bobsLists = (ListView) profile.listsFragment.getView().findViewById(R.id.list_list);
		assertTrue(host.settle(() -> bobsLists.getAdapter().getCount() == 1));
		// Long-pressing bob's list offers subscribe; both the toast and the host confirm it.
		bobsLists.getAdapter().getView(0, null, bobsLists).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.subscribe).performClick();
		assertTrue(host.settle(() -> "List Subscribed".equals(ShadowToast.getTextOfLatestToast())));
		int friends = ((twitter4j.UserList) bobsLists.getAdapter().getItem(0)).getId();
		assertTrue(host.twitter.isSubscribed("alice", friends));
		host.back();
		// Switching to page 1 and back reloads the lists tab, which must then hold two lists.
		showPage(1);
		showPage(0);
		assertTrue(host.settle(() -> lists.getAdapter().getCount() == 2));

		// Row order in the tab is not fixed, so the subscribed list is found by its id.
		int position = ((twitter4j.UserList) lists.getAdapter().getItem(0)).getId() == friends ? 0 : 1;
		lists.getAdapter().getView(position, null, lists).performClick();
		SingleListActivity timeline = (SingleListActivity) host.follow();
		// Its timeline pages from 40 rows to 61.
		assertTrue(host.settle(() -> AppHost.texts(timeline.listView).size() == 40));
		AppHost.scrollToEnd(timeline.listView, timeline);
		assertTrue(host.settle(() -> AppHost.texts(timeline.listView).size() == 61));
		host.back();

		lists.getAdapter().getView(position, null, lists).performLongClick();
		// Unsubscribing removes the list from the host and, after another reload, from the tab.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.unsubcribe).performClick();
		assertTrue(host.settle(() -> "Unsubscribed".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!host.twitter.isSubscribed("alice", friends));
		showPage(1);
		showPage(0);
		assertTrue(host.settle(() -> lists.getAdapter().getCount() == 1));
	}
}
