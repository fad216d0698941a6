/*
 * Handles the time chosen in a wake-up time picker. It commits the hour and minute to
 * SettingActivity's preferences under getUpTimeHour and getUpTimeMinute, and shows the time as
 * getUpTimePref's summary using the activity's timeFormat. It then sets settingsChanged on the
 * activity.
 */
package com.wellabex.twitter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class WakeTimeListener implements TimePickerDialog.OnTimeSetListener {

	final SettingActivity settingActivity;

	WakeTimeListener(SettingActivity settingActivity) {
		this.settingActivity = settingActivity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		settingActivity.preferences.edit()
				.putInt("getUpTimeHour", hourOfDay)
				.putInt("getUpTimeMinute", minute).commit();
		// The Calendar starts at the current moment with only its hour and minute replaced, so
		// only those fields affect the summary text.
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		settingActivity.getUpTimePref.setSummary(settingActivity.timeFormat.format(cal.getTime()));
		settingActivity.settingsChanged = true;
	}

}
