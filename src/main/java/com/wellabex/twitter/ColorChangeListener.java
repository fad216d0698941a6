/*
 * Receives the color picked in a color dialog and commits it as an int under the preference key
 * this listener was built with. It then sets the given preference's summary to the word COLOR
 * drawn in that color, so the settings list previews the choice.
 */
package com.wellabex.twitter;

import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

class ColorChangeListener implements ColorPickedListener {

	final SettingActivity settingActivity;
	private final String preferenceKey;
	private final Preference preference;

	ColorChangeListener(SettingActivity settingActivity, String preferenceKey,
			Preference preference) {
		this.settingActivity = settingActivity;
		this.preferenceKey = preferenceKey;
		this.preference = preference;
	}

	@Override
	public void onColorSelected(int color) {
		settingActivity.preferences.edit().putInt(preferenceKey, color)
				.commit();
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		SpannableString spannableString = new SpannableString("COLOR");
		// The span runs from 0 to the string's length, covering every character;
		// EXCLUSIVE_EXCLUSIVE keeps it from growing over text later inserted at either edge.
		spannableString.setSpan(colorSpan, 0, "COLOR".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		preference.setSummary(spannableString);
	}

}
