/*
 * Exercises writing a tweet: plain posts, the remaining-character counter, replies and quotes
 * started from a status's long-press dialog, photo attachment and drafts. Setup signs alice in and
 * waits for her three timeline statuses. openPost and openFromDialog each start PostActivity and
 * return it through follow. send clicks confirm, waits for the success toast, checks that the text
 * box was cleared, and goes back so the test can look for the new status in the timeline.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {
	private AppHost host;
	private StatusListActivity main;
	private ListView timeline;

	@Before
	public void start() throws Exception {
		host = AppHost.launch();
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		timeline = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(timeline).size() == 3));
	}

	@After
	public void stop() {
		host.stop();
	}

	private PostActivity openPost() throws Exception {
		main.timelineFragment.getView().findViewById(R.id.button1).performClick();
		return (PostActivity) host.follow();
	}

	private PostActivity openFromDialog(int button) throws Exception {
		// Row 0 is bob's status, so a reply starts with @bob and a quote holds his text.
		timeline.getAdapter().getView(0, null, timeline).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		return (PostActivity) host.follow();
	}

	private void send(PostActivity post) {
		post.confirmButton.performClick();
		// showedToast searches every toast shown so far, not only the latest one.
		assertTrue(host.settle(() -> ShadowToast.showedToast("Successfully Posted")));
		assertEquals("", post.postText.getText().toString());
		host.back();
	}

	@Test
	public void aTweetReachesTwitterAndTheTimeline() throws Exception {
		PostActivity post = openPost();
		post.postText.setText("Hello world");
		send(post);
		assertTrue(host.settle(() -> AppHost.texts(timeline).get(0).equals("Hello world")));
	}

	@Test
	public void theCounterTracksWhatIsLeftAndOnlyFittingTextCanBeSent() throws Exception {
		PostActivity post = openPost();
		assertFalse(post.confirmButton.isEnabled());
		post.postText.setText("abc");
		// 137 left after three characters means a limit of 140.
		assertEquals("137", post.trackingView.getText().toString());
		assertTrue(post.confirmButton.isEnabled());
		// a 29-character link counts 9 more than its length
		post.postText.setText("http://example.com/0123456789");
		// The link counts 29 + 9 = 38, and 140 - 38 = 102.
		assertEquals("102", post.trackingView.getText().toString());
		// 141 x characters go one past the limit, so the counter shows -1 and sending is disabled;
		// empty text is refused as well.
		post.postText.setText(new String(new char[141]).replace('\0', 'x'));
		assertEquals("-1", post.trackingView.getText().toString());
		assertFalse(post.confirmButton.isEnabled());
		post.postText.setText("");
		assertFalse(post.confirmButton.isEnabled());
	}

	@Test
	public void aReplyFromTheStatusDialogIsSentInReplyToTheStatus() throws Exception {
		long repliedId = ((Status) timeline.getAdapter().getItem(0)).getId();
		PostActivity post = openFromDialog(R.id.reply);
		assertEquals("@bob ", post.postText.getText().toString());
		assertEquals("Reply", post.confirmButton.getText().toString());
		post.postText.append("sure");
		send(post);
		assertTrue(host.settle(() -> AppHost.texts(timeline).get(0).equals("@bob sure")));
		// The posted status carries the id of the status it replies to.
		assertEquals(repliedId, ((Status) timeline.getAdapter().getItem(0)).getInReplyToStatusId());
	}

	@Test
	public void aQuoteAndAPickedMentionFillTheText() throws Exception {
		PostActivity post = openFromDialog(R.id.quote);
		assertEquals("\"@bob: @alice lunch today?\" ", post.postText.getText().toString());
		post.findViewById(R.id.choose_at).performClick();
		ChooseMentionActivity chooser = (ChooseMentionActivity) host.follow();
		// Position 1 of the chooser is carol, and her mention is appended after the quote with a
		// trailing space.
		chooser.getListView().performItemClick(null, 1, 1);
		host.back();
		assertEquals("\"@bob: @alice lunch today?\" @carol ", post.postText.getText().toString());
	}

	@Test
	public void aPhotoIsResizedAndPostedWithTheTweet() throws Exception {
		PostActivity post = openPost();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 2000 by 1000 image is larger than the medium size chosen below.
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		post.findViewById(R.id.attach).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering the content picker with the file's URI must make the photo panel visible.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, post.findViewById(R.id.photo_layout).getVisibility());
		post.findViewById(R.id.medium).performClick();
		post.postText.setText("Look");
		send(post);

		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().openFileInput("upload"), null, size);
		// The resized image ends up in the private file upload; medium turns the 2000 by 1000
		// picture into 800 by 400, which keeps its 2:1 shape.
		assertEquals(800, size.outWidth);
		assertEquals(400, size.outHeight);
		// The posted text gains a photo link after the typed words, and the status carries exactly
		// one media entity.
		assertTrue(host.settle(() -> AppHost.texts(timeline).get(0).startsWith("Look http")));
		assertEquals(1, ((Status) timeline.getAdapter().getItem(0)).getMediaEntities().length);
	}

	@Test
	public void backWithTextOffersADraftThatTheMenuLoadsAgain() throws Exception {
		PostActivity post = openPost();
		post.postText.setText("half a thought");
		// Back with text in the box asks whether to keep a draft; the positive button saves the
		// text under draft in default preferences and closes the screen.
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(post.isFinishing());
		assertEquals("half a thought", PreferenceManager.getDefaultSharedPreferences(post).getString("draft", null));
		host.back();

		post = openPost();
		post.postText.setText("thrown away");
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button closes the screen without saving, so the stored draft keeps the
		// first text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertTrue(post.isFinishing());
		host.back();

		post = openPost();
		// On a fresh screen, the draft menu item fills the box with the saved draft.
		post.onOptionsItemSelected(new RoboMenuItem(R.id.draft));
		assertEquals("half a thought", post.postText.getText().toString());
	}
}
