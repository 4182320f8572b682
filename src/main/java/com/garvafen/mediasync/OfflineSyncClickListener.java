/*
 * On each click of the offline-use preference, copies its stored state to both binary cache flags,
 * audio and video. The two flags are then both true when offline use is on and both false when it
 * is off, so they never differ after a click.
 */
package com.garvafen.mediasync;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

final class OfflineSyncClickListener implements Preference.OnPreferenceClickListener {
final SettingsActivity activity;

OfflineSyncClickListener(SettingsActivity activity) {
	this.activity = activity;
}

@Override
public final boolean onPreferenceClick(Preference preference) {
	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext());
	final SharedPreferences.Editor editor = sharedPreferences.edit();
	boolean isEnabled = PreferencesUtil.isOfflineUseEnabled();
	if (isEnabled) {
	    AppLog.debug("SettingsActivity", "enabled offline sync");
	    editor.putBoolean(activity.getString(R.string.pref_key_binary_cache_audio_enabled), true);
	    editor.putBoolean(activity.getString(R.string.pref_key_binary_cache_video_enabled), true);
	} else {
	    AppLog.debug("SettingsActivity", "disable offline sync");
	    editor.putBoolean(activity.getString(R.string.pref_key_binary_cache_audio_enabled), false);
	    editor.putBoolean(activity.getString(R.string.pref_key_binary_cache_video_enabled), false);
	}
	// commit() writes both flags together before returning, and returning true marks the click as
	// handled.
	editor.commit();
	return true;
}
}
