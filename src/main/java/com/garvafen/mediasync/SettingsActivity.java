package com.garvafen.mediasync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.database.DatabaseUtil;
import com.garvafen.mediasync.util.AppLog;
import com.garvafen.util.io.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The settings screen. Besides the stored settings it opens the help, picks the help page's
 * colours and deletes all articles.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	private static final String TAG = "SettingsActivity";

	static final String KEY_DEFAULT_COLORS = "pref_key_help_default_colors";

	/** The help colours: text, background and links, each with its default. */
	static final String[] COLOR_KEYS = { "pref_key_help_color_text", "pref_key_help_color_background",
			"pref_key_help_color_link" };
	private static final int[] DEFAULT_COLORS = { 0xFFFFFFFF, 0xFF565656, 0xFF99CCFF };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Preference reader = findPreference("pref_key_googlereader_enabled");
		GoogleReaderClickListener readerListener = new GoogleReaderClickListener(this);
		reader.setOnPreferenceClickListener(readerListener);
		// The username list starts in step with the stored flag.
		readerListener.onPreferenceClick(reader);

		findPreference("pref_key_help").setOnPreferenceClickListener(new HelpClickListener(this));
		findPreference(getString(R.string.pref_key_offline_use_enabled))
				.setOnPreferenceClickListener(new OfflineSyncClickListener(this));
		findPreference("pref_key_delete_articles").setOnPreferenceClickListener(new PreferenceActionClickListener(this));
		findPreference(KEY_DEFAULT_COLORS).setOnPreferenceChangeListener(new HelpColorsChangeListener(this));
		for (String key : COLOR_KEYS) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
		updateColorPreferences(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_DEFAULT_COLORS, true));
	}

	/** A help colour entry opens the colour picker on its stored colour. */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		int color = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultColor(key));
		new ColorPickerDialog(this, color, new ColorPickListener(this, key)).show();
		return true;
	}

	private static int defaultColor(String key) {
		for (int i = 0; i < COLOR_KEYS.length; i++) {
			if (COLOR_KEYS[i].equals(key)) {
				return DEFAULT_COLORS[i];
			}
		}
		return DEFAULT_COLORS[0];
	}

	static String colorToString(int color) {
		return String.format("#%06X", 0xFFFFFF & color);
	}

	/** The help page's stylesheet, in the app's cache. */
	static File helpColorsFile(SettingsActivity activity) {
		return new File(activity.getCacheDir(), "resources/helpcolors.css");
	}

	/**
	 * Writes the help stylesheet with the stored colours.
	 */
	static void refreshHelpColors(SettingsActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String[] colors = new String[COLOR_KEYS.length];
		for (int i = 0; i < COLOR_KEYS.length; i++) {
			colors[i] = colorToString(prefs.getInt(COLOR_KEYS[i], DEFAULT_COLORS[i]));
		}
		File css = helpColorsFile(activity);
		FileUtil.ensureDirectory(css.getParent());
		try {
			FileWriter writer = new FileWriter(css);
			try {
				writer.write("body { color: " + colors[0] + "; background-color: " + colors[1] + "; }\n"
						+ "a { color: " + colors[2] + "; }\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			AppLog.errorWithCause(TAG, "could not write " + css, e);
		}
	}

	/** The colour entries can be picked only while the default colours are off. */
	void updateColorPreferences(boolean defaultColors) {
		for (String key : COLOR_KEYS) {
			findPreference(key).setEnabled(!defaultColors);
		}
	}

	/** Fills the username list with the device's Google accounts. */
	void loadAccountNames(ListPreference usernames) {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		AppLog.verbose(TAG, "accounts found: " + names.length);
		usernames.setEntries(names);
		usernames.setEntryValues(names);
	}

	/** Asks before deleting all articles. */
	void confirmDeleteArticles() {
		new AlertDialog.Builder(this)
				.setTitle("Delete all articles")
				.setMessage("All stored articles will be deleted.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DatabaseUtil().deleteAllArticles();
					}
				})
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
				.show();
	}
}
