/*
 * Preference click listener that opens the help screen by starting HelpActivity from the settings
 * activity, and returns true to mark the click as handled.
 */
package com.garvafen.mediasync;

import android.content.Intent;
import android.preference.Preference;

final class HelpClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    HelpClickListener(SettingsActivity activity) {
	this.activity=activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
	Intent intent = new Intent(activity, HelpActivity.class);
	activity.startActivity(intent);
	return true;
    }
}
