/*
 * Exercises SettingActivity, opened from the main screen's menu after alice signs in: each test
 * acts on a preference, then checks both the stored SharedPreferences value and the summary shown.
 * Preference clicks go through onPreferenceTreeClick with the right parent screen, and dialogs are
 * found through ShadowDialog. Leaving with host.back() is what makes the activity apply interval
 * and notification changes to the alarm. Reopening settings always goes through the main menu and
 * host.follow().
 */
package com.wellabex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.wellabex.twitter.model.CachedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AppHost host;
	private StatusListActivity main;
	private SettingActivity settings;
	private SharedPreferences preferences;

	@Before
	public void start() throws Exception {
		host = AppHost.launch();
		host.signIn("alice", "secret");
		main = (StatusListActivity) host.top();
		// The three timeline statuses must be on screen before the menu is used; the
		// notification-center test relies on the top row being there.
		host.settle(() -> AppHost.texts(AppHost.list(main.timelineFragment)).size() == 3);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		settings = (SettingActivity) host.follow();
		preferences = PreferenceManager.getDefaultSharedPreferences(settings);
	}

	@After
	public void stop() {
		host.stop();
	}

	private Preference preference(String key) {
		return settings.getPreferenceScreen().findPreference(key);
	}

	/**
	 * A null screen stands for the root PreferenceScreen; otherwise the key names the nested
	 * screen that holds the preference, since onPreferenceTreeClick takes the screen the
	 * preference sits in.
	 */
	private void click(String screen, String key) {
		settings.onPreferenceTreeClick((PreferenceScreen) (screen == null ? settings.getPreferenceScreen()
				: preference(screen)), preference(key));
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match of the type, or null when no view in the tree matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aColourPickedIsStoredAndShown() {
		click("colors", "mentionColor");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
		// x = 48 * 4 + 10 = 202 is where the test expects swatch 4 to lie; a lone ACTION_UP with
		// no ACTION_DOWN is enough to pick it and close the dialog.
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 48 * 4 + 10, 10, 0));
		assertFalse(dialog.isShowing());
		assertEquals(ColorPickerView.swatchColor(4), preferences.getInt("mentionColor", 0));
		Spanned summary = (Spanned) preference("mentionColor").getSummary();
		assertEquals(ColorPickerView.swatchColor(4),
				summary.getSpans(0, summary.length(), ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void themesAndFontSizeShowTheirChoice() throws Exception {
		preferences.edit().putString("themes", "light").commit();
		assertEquals("light", preference("themes").getSummary());
		// Choosing the light theme is expected to reset the mention colour too, so the stored int
		// changes without the picker being used.
		assertEquals(0xff886600, preferences.getInt("mentionColor", 0));
		preferences.edit().putString("fontSize", "17").commit();
		assertEquals("Small", preference("fontSize").getSummary());
		host.back();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		// Reopening settings checks that the summary is rebuilt from the stored value when the
		// screen loads, not only when the value changes.
		settings = (SettingActivity) host.follow();
		assertEquals("Small", preference("fontSize").getSummary());
	}

	@Test
	public void bedAndGetUpTimesAreStored() {
		click("sleepTime", "bedtime");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(22, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(22, preferences.getInt("bedTimeHour", 0));
		// The summary uses 12-hour time: 22:30 shows as "10:30 PM".
		assertEquals("10:30 PM", preference("bedtime").getSummary());
		click("sleepTime", "getUpTime");
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(15, preferences.getInt("getUpTimeMinute", 0));
	}

	@Test
	public void anIntervalOrNotificationChangeReschedulesTheAlarmWhenTheScreenCloses() throws Exception {
		AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
		// The alarm starts at 5 minutes, 300000 ms; the 15-minute choice, 900000 ms, reaches the
		// alarm only once host.back() closes the screen, though the summary changes at once.
		assertEquals(5 * 60000L, shadowOf(alarms).getNextScheduledAlarm().interval);
		preferences.edit().putString("backgroundInterval", "15").commit();
		assertEquals("15 min", preference("backgroundInterval").getSummary());
		host.back();
		assertEquals(15 * 60000L, shadowOf(alarms).getNextScheduledAlarm().interval);

		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		settings = (SettingActivity) host.follow();
		preferences.edit().putBoolean("notificationChecked", false).commit();
		host.back();
		// With notifications off, closing the screen leaves no alarm scheduled at all.
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void theNotificationCenterListsFollowedUsersAndSendsTheirChanges() throws Exception {
		host.back();
		ListView timeline = AppHost.list(main.timelineFragment);
		// The top row is the newest status; its avatar opens that author's profile, where the
		// notification switch adds the author to the followed users the notification center lists.
		timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.avatar).performClick();
		ProfileActivity profile = (ProfileActivity) host.follow();
		host.settle();
		((CheckBox) profile.findViewById(R.id.noti_switch)).setChecked(true);
		host.back();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		settings = (SettingActivity) host.follow();
		click(null, "tweets");
		NotificationCenter center = (NotificationCenter) host.follow();
		ListView list = center.getListView();
		assertTrue(host.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		((CheckBox) row.findViewById(R.id.vibrate_check)).setChecked(true);
		host.settle();
		// The vibrate tick must reach the session the service holds, not just the row.
		CachedUser bob = (CachedUser) host.service().currentSession().getFollowingUsers().get(0);
		assertTrue(bob.isVibrate());
		// a row bound again shows the stored settings
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.vibrate_check)).isChecked());
		// Disabling removes the user both from the list and from the session, leaving it with no
		// followed users.
		row.findViewById(R.id.disable).performClick();
		host.settle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(host.service().currentSession().hasFollowing());
	}

	@Test
	public void licensesAndHelpAreShown() throws Exception {
		click(null, "licenses");
		assertTrue(AppHost.textOf(host.follow().getWindow().getDecorView()).contains("twitter4j 2.2.6"));
		// Two backs close the licenses screen and then settings, so the help item is selected on
		// the main screen.
		host.back();
		host.back();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		assertTrue(AppHost.textOf(host.follow().getWindow().getDecorView()).contains("Mentions: tweets that mention you."));
	}
}
