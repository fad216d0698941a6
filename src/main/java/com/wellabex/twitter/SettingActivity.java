/*
 * Hosts the app's preference screen and keeps each preference's summary in step with its stored
 * value. Colors are shown as a sample word painted in that color, times in the "h:mm a" format,
 * and font size as a Small, Medium or Large label. Color and time preferences open picker dialogs
 * that start at the current values. Changing the theme rewrites all five colors to a matching
 * palette. Changing the background interval or the notification switch sets a flag, and on destroy
 * that flag makes the activity send request 30 to the app's service.
 */
package com.wellabex.twitter;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellabex.twitter.text.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Global setting activity.
 *
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener { 
    /**
     * Word drawn in the chosen color as the summary of each color preference.
     */
    private static final String SAMPLE_TEXT = "COLOR";  
    private Preferences settings;
    private Preference backgroundIntervalPref;
    private Preference themesPref;
    private Preference fontSizePref;
    /**
     * The change listener is registered on this only while the activity is resumed, from onResume
     * to onPause.
     */
    SharedPreferences preferences;
    Preference bedtimePref;
    Preference getUpTimePref;
    private Preference mentionColorPref;
    private Preference hashtagColorPref;    
    private Preference verifiedPref;
    private Preference linkColorPref;    
    private Preference pictureColorPref;
    private Preference versionPref;
    /**
     * Set when the background interval or the notification setting changes; onDestroy reads it to
     * decide whether to notify the service.
     */
    boolean settingsChanged;
    /**
     * For example, 22:30 is shown as 10:30 PM.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

    /**
     * Applies one foreground color to the whole sample word.
     */
    private SpannableString colorLabel(int color) {
        SpannableString coloredText = new SpannableString(SAMPLE_TEXT);
        coloredText.setSpan(new ForegroundColorSpan(color), 0, SAMPLE_TEXT.length(), 33);
        return coloredText;
    }

    /**
     * Stores the dark palette for all five color keys with a synchronous commit, then refreshes
     * the summaries from the new values.
     */
    private void applyDarkColors() {
        final SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putInt(mentionColorPref.getKey(), 0xffffeeaa)
        .putInt(verifiedPref.getKey(), 0xff66ffff)
        .putInt(linkColorPref.getKey(), 0xff77ccff)
        .putInt(hashtagColorPref.getKey(), 0xffccff00)
        .putInt(pictureColorPref.getKey(), 0xff33ff33)
        .commit();
        updateColorSummaries();
    }

    private void applyLightColors() {
        final SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putInt(mentionColorPref.getKey(), 0xff886600)
        .putInt(verifiedPref.getKey(), 0xff008888)
        .putInt(linkColorPref.getKey(), 0xff0066ff)
        .putInt(hashtagColorPref.getKey(), 0xff557700)
        .putInt(pictureColorPref.getKey(), 0xff229922)
        .commit();
        updateColorSummaries();
    }

    /**
     * Reads the colors through the Preferences wrapper, so after any write the summaries show the
     * stored values.
     */
    private void updateColorSummaries() {
        mentionColorPref.setSummary(colorLabel(settings.getMentionColor()));
        hashtagColorPref.setSummary(colorLabel(settings.getHashtagColor()));
        verifiedPref.setSummary(colorLabel(settings.getVerifiedColor()));
        pictureColorPref.setSummary(colorLabel(settings.getPictureColor()));
        linkColorPref.setSummary(colorLabel(settings.getLinkColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        setTheme(android.R.style.Theme_NoTitleBar); 
        super.onCreate(savedInstanceState); 
        preferences = PreferenceManager.getDefaultSharedPreferences(this); 
        settings = new Preferences(preferences);
        addPreferencesFromResource(R.xml.setting); 
        // The version summary comes from the installed package's versionName; if the lookup fails,
        // the summary is left unchanged.
        versionPref = getPreferenceScreen().findPreference("version"); 
        PackageManager manager = getPackageManager();       

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionPref.setSummary(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mentionColorPref = getPreferenceScreen().findPreference("mentionColor"); 
        verifiedPref = getPreferenceScreen().findPreference("verified");
        linkColorPref = getPreferenceScreen().findPreference("linkColor");
        hashtagColorPref = getPreferenceScreen().findPreference("hashtagColor");
        pictureColorPref = getPreferenceScreen().findPreference("pictureColor");
        updateColorSummaries();
        backgroundIntervalPref = getPreferenceScreen().findPreference("backgroundInterval");
        // The interval is shown with a " min" suffix.
        backgroundIntervalPref.setSummary(settings.getBackgroundInterval() + " min");
        themesPref = getPreferenceScreen().findPreference("themes");
        themesPref.setSummary(settings.getThemes());
        fontSizePref = getPreferenceScreen().findPreference("fontSize");

        // 17 shows Small, 21 Large, anything else Medium, as in onSharedPreferenceChanged.
        switch(settings.getFontSize()) {
        case 17:
            fontSizePref.setSummary("Small");
            break;
        case 21:
            fontSizePref.setSummary("Large");
            break;
        default:
            fontSizePref.setSummary("Medium");        
        }
        // One Calendar is reused for both times. Only the hour and minute are set, so the date has
        // no effect on the formatted text.
        Calendar calendar = Calendar.getInstance();
        bedtimePref = getPreferenceScreen().findPreference("bedtime");
        calendar.set(Calendar.HOUR_OF_DAY, settings.getBedTimeHour());
        calendar.set(Calendar.MINUTE, settings.getBedTimeMinute());
        bedtimePref.setSummary(timeFormat.format(calendar.getTime()));
        getUpTimePref = getPreferenceScreen().findPreference("getUpTime");   
        calendar.set(Calendar.HOUR_OF_DAY, settings.getUpTimeHour());
        calendar.set(Calendar.MINUTE, settings.getUpTimeMinute());
        getUpTimePref.setSummary(timeFormat.format(calendar.getTime()));
    }  

    @Override
    protected void onDestroy() { 
        // Request 30 is sent once, when the screen closes, and only if a relevant setting changed
        // while it was open.
        super.onDestroy();

        if(settingsChanged) {         
            final Intent intent = new Intent("com.wellabex.twitter.request");
            intent.setPackage(getPackageName());
            intent.putExtra("what", 30);
            startService(intent); 
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume.
        preferences.unregisterOnSharedPreferenceChangeListener(this); 
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) { 
        // Clicks are routed by the parent screen's key for colors and sleep time, and by the
        // preference's own key otherwise.
        if (preferenceScreen.getKey().equals("colors")) {
            final String key = preference.getKey();
            int value;

            // Picks the current color for the clicked key; any key not listed falls back to the
            // link color.
            if (key.equals("mentionColor"))
                value = settings.getMentionColor();
            else if (key.equals("hashtagColor"))
                value = settings.getHashtagColor();
            else if (key.equals("verified"))
                value = settings.getVerifiedColor();
            else if (key.equals("pictureColor"))
                value = settings.getPictureColor();
            else 
                value = settings.getLinkColor();

            // The picker starts at the current value, and its listener gets the key and preference
            // it belongs to.
            new ColorPickerDialog(this, new ColorChangeListener(this, key, preference), value).show();
        }
        else if (preferenceScreen.getKey().equals("sleepTime")) {
            final String key = preference.getKey(); 

            // Time pickers open at the saved hour and minute in 12-hour mode.
            if (key.equals("bedtime")) {
                new TimePickerDialog(this, new BedtimeListener(this), settings.getBedTimeHour(), 
                        settings.getBedTimeMinute(), false).show(); 
            }
            else if (key.equals("getUpTime")) {
                new TimePickerDialog(this, new WakeTimeListener(this), 
                        settings.getUpTimeHour(), settings.getUpTimeMinute(), false).show();
            }
        }
        else if (preference.getKey().equals("tweets")) {
            startActivity(new Intent(this, NotificationCenter.class));
        }
        else if (preference.getKey().equals("licenses")) {
            startActivity(new Intent(this, Licenses.class));
        }
        // The default handling still runs after any dialog or activity is launched.
        return super.onPreferenceTreeClick(preferenceScreen, preference);       
    }

    @Override
    protected void onResume() { 
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) { 
        // A font size change only refreshes the label and does not set settingsChanged.
        if (key.equals("fontSize")) {
            switch(settings.getFontSize()) {
            case 17:
                fontSizePref.setSummary("Small");
                break;
            case 21:
                fontSizePref.setSummary("Large");
                break;
            default:
                fontSizePref.setSummary("Medium");        
            }
        } 
        else if (key.equals("backgroundInterval")) {
            backgroundIntervalPref.setSummary(settings.getBackgroundInterval() + " min");  
            settingsChanged = true; 
        }        
        else if (key.equals("themes")) {
            final String themes = settings.getThemes();
            themesPref.setSummary(themes);

            // Any theme other than "light" gets the dark palette. The palette commit fires this
            // listener again with color keys, which no branch here handles.
            if ("light".equals(themes))
                applyLightColors();
            else
                applyDarkColors();
        }
        else if (key.equals("notificationChecked"))
            settingsChanged = true;
    } 
}
