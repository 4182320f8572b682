/*
 * Reacts to the default-colours switch. Turning it on deletes the help colours file if one exists,
 * and turning it off calls refreshHelpColors. Either way the colour preferences are then updated
 * to match.
 */
package com.garvafen.mediasync;

import android.preference.Preference;

import java.io.File;

final class HelpColorsChangeListener implements Preference.OnPreferenceChangeListener {
final SettingsActivity activity;

HelpColorsChangeListener(SettingsActivity activity) {
	this.activity=activity;
}

@Override
public final boolean onPreferenceChange(Preference preference, Object newValue) {
	boolean defaultColors = (Boolean) newValue;
	if(defaultColors)
	{
		final File css = SettingsActivity.helpColorsFile(activity);
		if(css.exists())
		{
			css.delete();
		}
	}
	else
	{
		SettingsActivity.refreshHelpColors(activity);
	}
	activity.updateColorPreferences(defaultColors);
	// Returning true lets the preference store the new value.
	return true;
}
}
