package com.garvafen.mediasync;

import android.preference.ListPreference;
import android.preference.Preference;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

/**
 * Enables the username list only while the stored flag is on. When the flag is on, the list is
 * filled with the device's account names before it is enabled.
 */
final class GoogleReaderClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    GoogleReaderClickListener(SettingsActivity activity) {
	this.activity=activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
	// If the key is missing, findPreference returns null, and the setEnabled calls below would
	// throw.
	ListPreference googleReaderUsernamePref = (ListPreference) activity.findPreference("pref_key_googlereader_username");
	boolean isEnabled = PreferencesUtil.isGoogleReaderEnabled();
	if (isEnabled) {
	    AppLog.verbose("SettingsActivity", "enabled");
	    activity.loadAccountNames(googleReaderUsernamePref);
	    googleReaderUsernamePref.setEnabled(true);
	}
	else
	{
	    AppLog.verbose("SettingsActivity", "disable");
	    googleReaderUsernamePref.setEnabled(false);
	}
	return true;
    }
}
