/*
 * Covers the messages tab: paging, deleting and replying through the long-press dialog, and
 * writing to a name from the collected ones. Setup has bob send alice sixty numbered messages, so
 * the first page holds the newest of them. longPress builds a fresh view for a row, long-clicks it
 * and returns the dialog Robolectric saw last.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.DirectMessage;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private AppHost host;
	private StatusListActivity main;
	private ListView list;

	@Before
	public void start() throws Exception {
		host = AppHost.launch(twitter -> {
			for (int i = 1; i <= 60; i++) {
				twitter.sendMessage("bob", "alice", "message " + i);
			}
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		list = AppHost.list(main.messagesFragment);
		// The first load yields 51 rows; after one deletion the delete test expects 50.
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 51));
	}

	@After
	public void stop() {
		host.stop();
	}

	private AlertDialog longPress(int position) {
		list.getAdapter().getView(position, null, list).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theTabLoadsFirstAndOlderPages() {
		assertEquals("message 60", AppHost.texts(list).get(0));
		AppHost.scrollToEnd(list, main.messagesFragment);
		assertTrue(host.settle(() -> AppHost.texts(list).size() == 61));
		// After the older page, the 61 rows hold the sixty seeded messages followed by the host's
		// own "See you at 6", which is oldest and so comes last.
		assertEquals("See you at 6", AppHost.texts(list).get(60));
	}

	@Test
	public void aLongPressDeletesTheMessage() {
		longPress(0).findViewById(R.id.delete).performClick();
		assertTrue(host.settle(() -> !AppHost.texts(list).contains("message 60")));
		assertEquals(50, AppHost.texts(list).size());
	}

	@Test
	public void aReplyReachesTheOtherPartyAndComesBackInTheTab() throws Exception {
		longPress(0).findViewById(R.id.send).performClick();
		// The dialog's send button opens the direct message screen; a successful send empties its
		// text box.
		DirectMessageActivity reply = (DirectMessageActivity) host.follow();
		reply.messageEdit.setText("Got it");
		reply.findViewById(R.id.send_message).performClick();
		assertTrue(host.settle(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", reply.messageEdit.getText().toString());
		host.back();
		assertTrue(host.settle(() -> AppHost.texts(list).get(0).equals("Got it")));
		// The sent message tops the tab, and its recipient is bob, the sender of the message that
		// was answered.
		assertEquals("bob", ((DirectMessage) list.getAdapter().getItem(0)).getRecipientScreenName());
	}

	@Test
	public void aNewMessageGoesToANameChosenFromTheCollectedOnes() throws Exception {
		main.messagesFragment.getView().findViewById(R.id.button1).performClick();
		ChooseMentionActivity chooser = (ChooseMentionActivity) host.follow();
		// The chooser offers names gathered from the timeline; position 1 picks carol.
		assertEquals(java.util.Arrays.asList("bob", "carol"), AppHost.texts(chooser.getListView()));
		chooser.getListView().performItemClick(null, 1, 1);
		DirectMessageActivity message = (DirectMessageActivity) host.follow();
		message.messageEdit.setText("Hi Carol");
		message.findViewById(R.id.send_message).performClick();
		assertTrue(host.settle(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast())));
		host.back();
		assertTrue(host.settle(() -> AppHost.texts(list).get(0).equals("Hi Carol")));
	}
}
