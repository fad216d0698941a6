/*
 * Handles the time chosen in a bedtime time picker. It commits the hour and minute to
 * SettingActivity's preferences under bedTimeHour and bedTimeMinute, and shows the time as the
 * bedtime preference's summary using the activity's timeFormat. It then sets settingsChanged on
 * the activity.
 */
package com.wellabex.twitter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class BedtimeListener implements TimePickerDialog.OnTimeSetListener {

	final SettingActivity settingActivity;

	BedtimeListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		settingActivity.preferences.edit().putInt("bedTimeHour", hourOfDay).putInt("bedTimeMinute", minute).commit();
		// The Calendar starts at the current moment, and only its hour and minute are replaced, so
		// only those two fields reach the formatted summary.
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		settingActivity.bedtimePref.setSummary(settingActivity.timeFormat.format(cal.getTime()));
		settingActivity.settingsChanged = true;
	}

}
