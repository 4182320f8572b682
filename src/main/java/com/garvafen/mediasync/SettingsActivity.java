package com.garvafen.mediasync;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	static String colorToString(int color) {
		return String.format("#%06X", 0xFFFFFF & color);
	}

	static void refreshHelpColors(SettingsActivity activity) {
	}

	void updateColorPreferences(boolean defaultColors) {
	}

	void scanWorkspace(ListPreference usernames) {
	}

	void handlePreferenceAction() {
	}
}
