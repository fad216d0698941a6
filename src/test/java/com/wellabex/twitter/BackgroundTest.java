package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.service.AlarmReceiver;
import com.wellabex.twitter.service.RebootReceiver;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private AppHost host;
	private ShadowNotificationManager notifications;
	/**
	 * The test expects bob's status notification under the id bobId % 10000; mentions and messages
	 * use ids 16 and 17.
	 */
	private int bobsSlot;
	private long bobId;

	@Before
	public void start() throws Exception {
		host = AppHost.launch();
		// Quiet hours that don't cover now, so notifications are allowed unless a test says
		// otherwise.
		quietHoursFrom(2, -2);
		host.signIn("alice", "secret");
		StatusListActivity main = (StatusListActivity) host.top();
		ListView timeline = AppHost.list(main.timelineFragment);
		// The sign-in is only done once the timeline shows its three statuses.
		assertTrue(host.settle(() -> AppHost.texts(timeline).size() == 3));
		// alice asks to be told of bob's statuses, with vibration
		CachedUser bob = new CachedUser(((Status) timeline.getAdapter().getItem(0)).getUser());
		bob.setNotificationOn(true);
		bob.setVibrate(true);
		// Request 8 stores bob's settings in alice's store and saves them.
		main.startService(IntentFactory.createRequest(8).putExtra("notification", bob));
		bobId = bob.getUserId();
		bobsSlot = (int) (bobId % 10000);
		notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		host.settle();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Quiet hours from now + bed to now + getUp hours, on today's clock. */
	private void quietHoursFrom(int bed, int getUp) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Adding 24 keeps the modulo non-negative; for example, at hour 10 with (2, -2) bed is 12
		// and get-up is 8, so now lies outside; at hour 0, getUp -2 gives 22.
		preferences.edit().putInt("bedTimeHour", (hour + 24 + bed) % 24).putInt("bedTimeMinute", 0)
				.putInt("getUpTimeHour", (hour + 24 + getUp) % 24).putInt("getUpTimeMinute", 0).commit();
	}

	private void postNews() {
		host.twitter.post("bob", "ping");
		host.twitter.post("carol", "@alice hello");
		host.twitter.sendMessage("bob", "alice", "call me");
	}

	@Test
	public void theStreamStoresWhatArrivesAndNotifiesWhileTheMainScreenIsGone() {
		// Closing the main screen is what allows notifications.
		host.back();
		postNews();
		assertTrue(host.settle(() -> notifications.size() == 3));
		Notification status = notifications.getNotification(bobsSlot);
		assertEquals("bob", status.tickerText);
		assertNotNull(status.vibrate);
		assertEquals("carol", notifications.getNotification(16).tickerText);
		assertEquals("bob", notifications.getNotification(17).tickerText);
		assertEquals("ping", ((Status) host.service().currentSession().takeNewHomeStatuses().get(1)).getText());
		// the stream's friend list reached the store (40)
		assertTrue(host.service().currentSession().containsId(bobId));
	}

	@Test
	public void theAlarmSyncsAndNotifiesWhenNoStreamIsOpen() {
		host.back();
		// With the streams closed, only the alarm's sync can bring the news.
		host.twitter.closeStreams();
		host.settle();
		postNews();
		// The alarm tick is delivered directly instead of waiting for the scheduled alarm.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		assertTrue(host.settle(() -> notifications.size() == 3));
		assertEquals("bob", notifications.getNotification(bobsSlot).tickerText);
		assertEquals("carol", notifications.getNotification(16).tickerText);
		assertEquals("bob", notifications.getNotification(17).tickerText);
	}

	@Test
	public void nothingIsNotifiedWhileTheMainScreenIsOpenOrInQuietHours() {
		host.twitter.closeStreams();
		host.settle();
		host.twitter.post("bob", "while reading");
		// First round: the main screen is still open, so the sync must stay silent.
		new RebootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		assertEquals(0, notifications.size());

		// Second round: quiet hours now cover the current hour and the main screen is closed, and
		// still nothing may be notified.
		quietHoursFrom(-1, 1);
		host.back();
		host.twitter.post("bob", "at night");
		new RebootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void aBootArmsTheAlarmAgainAndSyncs() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		host.back();
		host.twitter.closeStreams();
		host.settle();
		// a boot drops the alarm
		alarms.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0));
		host.twitter.post("bob", "after the boot");
		new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(host.settle(() -> notifications.size() == 1));
		// After the boot the alarm is scheduled again with a five-minute interval.
		assertEquals(5 * 60000L, shadowOf(alarms).getNextScheduledAlarm().interval);
	}
}
