/*
 * Preference click listener that asks the settings activity to confirm deleting articles, and
 * returns true so the click counts as handled.
 */
package com.garvafen.mediasync;

import android.preference.Preference;

final class PreferenceActionClickListener implements Preference.OnPreferenceClickListener {
final SettingsActivity activity;

PreferenceActionClickListener(SettingsActivity activity) {
	this.activity=activity;
}

@Override
public final boolean onPreferenceClick(Preference preference) {
	activity.confirmDeleteArticles();
	return true;
}
}
