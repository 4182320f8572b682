/*
 * Receives a colour chosen in a picker, stores it as an int under the preference key given at
 * construction, and then asks the settings activity to refresh its help colours.
 */
package com.garvafen.mediasync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.download.ColorCallback;
import com.garvafen.mediasync.util.AppLog;

final class ColorPickListener implements ColorCallback {
SettingsActivity activity;
String key;

public ColorPickListener(SettingsActivity activity, String key)
{
  this.activity = activity;
  this.key =key;
}
@Override
public final void colorPicked(int color)
{
  SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
  SharedPreferences.Editor editor = sharedPreferences.edit();
  
  AppLog.verbose("Settings;", "New color: " + color + " str=" + SettingsActivity.colorToString(color));
  editor.putInt(key, color);
  // commit() saves before it returns, so the new colour is already stored when refreshHelpColors
  // runs on the next line.
  editor.commit();
  SettingsActivity.refreshHelpColors(activity);
}
}
