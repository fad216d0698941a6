/*
 * Checks that status and message text turns into tappable links, and that avatars are fetched,
 * stored and reused. Setup seeds the host with carol's photo post and a message from bob to alice,
 * signs alice in, and waits for her timeline to hold four rows: the usual three plus carol's. The
 * link tests tap each ClickableSpan in text order and read the intents Robolectric recorded. The
 * avatar tests compare the host's image request count before and after a second load. Native
 * graphics mode gives bitmaps real pixels, which the PNG encoding and the alpha checks depend on.
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksTest {
	private AppHost host;
	private StatusListActivity main;
	private ListView timeline;

	@Before
	public void start() throws Exception {
		host = AppHost.launch(twitter -> {
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			// A 40 by 30 PNG gives carol's post a real image to attach.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
			twitter.postPhoto("carol", "@bob see #tea http://example.com/tea", photo.toByteArray());
			twitter.sendMessage("bob", "alice", "@carol look at www.example.org");
		});
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		timeline = AppHost.list(main.timelineFragment);
		assertTrue(host.settle(() -> AppHost.texts(timeline).size() == 4));
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Taps every link of the text, in order, and returns what each started. */
	private List<Intent> tapLinks(TextView text) {
		List<Intent> started = new ArrayList<Intent>();
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// getSpans does not order its results by position, so the spans are sorted by start
		// offset; index 0 is then the first link in the text.
		java.util.Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
		for (ClickableSpan span : spans) {
			span.onClick(text);
			// getNextStartedActivity hands out started intents in order, so each tap's intent
			// lines up with its span.
			started.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		return started;
	}

	@Test
	public void aStatusLinksItsMentionHashtagLinkAndPhoto() {
		TextView text = (TextView) timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.status_text);
		// The link is shown without its scheme and the photo as a pic/ link, but the intents from
		// the taps below still carry the full targets.
		assertTrue(text.getText().toString().startsWith("@bob see #tea example.com/tea pic/"));
		List<Intent> started = tapLinks(text);
		assertEquals(ProfileActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("bob", started.get(0).getStringExtra("screenName"));
		assertEquals("tea", started.get(1).getStringExtra("topic"));
		assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
		assertEquals("http://example.com/tea", started.get(2).getDataString());
		// The fourth link opens the photo at the host's media address.
		assertTrue(started.get(3).getDataString().startsWith(host.twitter.baseUrl() + "media/"));
	}

	@Test
	public void aMessageLinksItsWebAddressAndMention() {
		ListView messages = AppHost.list(main.messagesFragment);
		assertTrue(host.settle(() -> AppHost.texts(messages).contains("@carol look at www.example.org")));
		int row = AppHost.texts(messages).indexOf("@carol look at www.example.org");
		List<Intent> started = tapLinks((TextView) messages.getAdapter().getView(row, null, messages)
				.findViewById(R.id.message_text));
		assertEquals("carol", started.get(0).getStringExtra("screenName"));
		assertEquals("http://www.example.org", started.get(1).getDataString());
	}

	@Test
	public void avatarsAreDownloadedStoredAndShownRoundedThenTakenFromMemory() {
		ImageView avatar = (ImageView) timeline.getAdapter().getView(1, null, timeline).findViewById(R.id.avatar);
		assertTrue(host.settle(() -> avatar.getDrawable() != null));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// Shifting an ARGB pixel right by 24 leaves its alpha: the rounded corner must be fully
		// transparent and the point (24, 24) fully opaque.
		assertEquals(0, shown.getPixel(0, 0) >>> 24);
		assertEquals(255, shown.getPixel(24, 24) >>> 24);
		// The downloaded avatar must also be stored in the image_cache database, under the URL the
		// view carries as its tag.
		SQLiteDatabase table = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("image_cache").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertTrue(table.query("cache_table", null, "url = ?", new String[] { (String) avatar.getTag() },
				null, null, null).getCount() > 0);

		// A second view for the same row must get its drawable at once and cause no new image
		// request, so the image came from memory.
		int asked = host.twitter.imageRequests();
		ImageView again = (ImageView) timeline.getAdapter().getView(1, null, timeline).findViewById(R.id.avatar);
		assertNotNull(again.getDrawable());
		host.settle();
		assertEquals(asked, host.twitter.imageRequests());
	}

	@Test
	public void anAvatarTooLargeToKeepIsNotAskedForAgain() throws Exception {
		// bob's image is 250000 bytes; after the profile has loaded it, asking for the avatar
		// again must not reach the host.
		host.twitter.setProfileImage("bob", new byte[250000]);
		ProfileActivity profile = (ProfileActivity) host.open(new Intent(main, ProfileActivity.class).putExtra("screenName", "bob"));
		assertTrue(host.settle(() -> ((TextView) profile.findViewById(R.id.screen_name)).getText().length() > 0));
		host.settle();
		int asked = host.twitter.imageRequests();
		View avatar = profile.findViewById(R.id.avatar);
		com.wellabex.twitter.text.ImageCache.instance.loadImage((ImageView) avatar);
		host.settle();
		assertEquals(asked, host.twitter.imageRequests());
	}
}
