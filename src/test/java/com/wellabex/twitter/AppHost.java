package com.wellabex.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellabex.twitter.service.TwitterEventService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import twitterapi.TwitterApiStandIn;

/**
 * Does the host's part, as Android would: starts the launcher activity, opens the activities the
 * app starts on top of each other, hands each request the app sends with startService to the one
 * TwitterEventService, and runs the main looper while the background work finishes. The Twitter
 * API is the stand-in on 127.0.0.1.
 */
public class AppHost {
	public final TwitterApiStandIn twitter;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private ServiceController<TwitterEventService> service;
	/**
	 * Counts up with each request handed over, as Android numbers start commands.
	 */
	private int startId;

	public AppHost(TwitterApiStandIn twitter) {
		this.twitter = twitter;
		twitter.pointTwitter4jHere();
	}

	/** A stand-in with alice, bob and carol, and the app started on it. */
	public static AppHost launch() throws Exception {
		// The no-op seed keeps only the example data.
		return launch(twitter -> {
		});
	}

	/** The same, with more of the stand-in's data given before the start. */
	public static AppHost launch(java.util.function.Consumer<TwitterApiStandIn> seed) throws Exception {
		// each run starts as a new process of the app would
		MyApplication.followingChanged = false;
		MyApplication.listsChanged = false;
		TwitterEventService.running = false;
		TwitterApiStandIn twitter = new TwitterApiStandIn(0);
		twitter.seedExample();
		// The seed runs after the example data is loaded, so tests add to alice, bob and carol.
		seed.accept(twitter);
		AppHost host = new AppHost(twitter);
		host.open(new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class));
		// Opens whatever the launcher activity started right away, if anything.
		host.follow();
		host.settle();
		return host;
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Created only once, so every request reaches the same instance and its in-memory stores, as
	 * with Android's single running service.
	 */
	public TwitterEventService service() {
		if (service == null) {
			service = Robolectric.buildService(TwitterEventService.class).create();
		}
		return service.get();
	}

	/** Opens the activity the intent names on top of the current one. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws Exception {
		// The current activity is paused before the new one is built, matching Android's lifecycle
		// order; setup then creates, starts and resumes the new one.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		// Needs an explicit component; implicit intents are filtered out by follow before this
		// point.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		return controller.get();
	}

	/** Opens what the top activity started last, if it is one of the app's screens. */
	public Activity follow() throws Exception {
		// Taking the next started activity consumes it, so each intent is opened once; view
		// intents with no component, such as links, are skipped.
		Intent started = shadowOf(top()).getNextStartedActivity();
		if (started == null || started.getComponent() == null) {
			return null;
		}
		return open(started);
	}

	/** Closes the top activity and resumes the one beneath, handing it the result it was set. */
	public void back() {
		ActivityController<? extends Activity> closing = stack.remove(stack.size() - 1);
		if (!stack.isEmpty()) {
			Activity beneath = stack.get(stack.size() - 1).get();
			// The result is delivered only if the activity beneath started one for a result, and
			// it is delivered before the closing activity is destroyed.
			org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(beneath).getNextStartedActivityForResult();
			if (request != null) {
				shadowOf(beneath).receiveResult(request.intent, shadowOf(closing.get()).getResultCode(),
						shadowOf(closing.get()).getResultIntent());
			}
		}
		closing.pause().stop().destroy();
		// An activity beneath that finished itself, for example on receiving the result, is closed
		// as well, recursively; otherwise it is resumed.
		if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			back();
		} else if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).resume();
		}
		settle();
	}

	/** Hands the started services their requests and runs the loopers until the work is done. */
	public boolean settle(BooleanSupplier until) {
		// Gives up after 15 seconds and returns false.
		long deadline = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < deadline) {
			boolean busy = false;
			Intent request;
			while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				service().onStartCommand(request, 0, ++startId);
				busy = true;
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (until != null && until.getAsBoolean()) {
				return true;
			}
			// Only rounds with no new service request count as quiet; without a condition, more
			// than 15 quiet rounds in a row end the wait, which takes at least about 320 ms of
			// sleeping.
			quiet = busy ? 0 : quiet + 1;
			if (until == null && quiet > 15) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public void settle() {
		settle(null);
	}

	/** Signs in on Entry, which must be on top, and returns to the main screen. */
	public void signIn(String screenName, String password) {
		Entry entry = (Entry) top();
		((EditText) entry.findViewById(R.id.screen_name_input)).setText(screenName);
		((EditText) entry.findViewById(R.id.password_input)).setText(password);
		entry.findViewById(R.id.sign_in).performClick();
		// Waits until Entry finishes after the click, then back hands its result to the screen
		// beneath and resumes it.
		settle(entry::isFinishing);
		back();
	}

	public void stop() {
		twitter.stop();
		settle();
	}

	/** Scrolls the list to its end, as the user does, telling its scroll listener. */
	public static void scrollToEnd(ListView list, android.widget.AbsListView.OnScrollListener listener) {
		int total = list.getAdapter().getCount();
		// Reports the first visible item at total − 16 with 10 items visible; for example, with 40
		// items it reports items 24 to 33.
		listener.onScroll(list, total - 16, 10, total);
	}

	/** The list a pager page shows. */
	public static ListView list(android.support.v4.app.Fragment page) {
		return (ListView) page.getView().findViewById(R.id.list);
	}

	/** The texts of the statuses, tweets or messages a list holds, in order. */
	public static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		// A list with no adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			texts.add(item instanceof twitter4j.Status ? ((twitter4j.Status) item).getText()
					: item instanceof twitter4j.DirectMessage ? ((twitter4j.DirectMessage) item).getText()
					: item instanceof twitter4j.Tweet ? ((twitter4j.Tweet) item).getText()
					: item instanceof twitter4j.User ? ((twitter4j.User) item).getScreenName() : String.valueOf(item));
		}
		return texts;
	}

	/** The texts the screen shows, one a line. */
	public static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		// A view that isn't visible hides its whole subtree, and empty text views add nothing, so
		// the result lists visible texts depth-first.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
