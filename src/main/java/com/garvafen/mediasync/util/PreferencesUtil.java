/*
 * Static readers for user settings held in the application's default SharedPreferences, each
 * resolving the context anew on every call so a changed setting applies at the next read. Boolean
 * settings fall back to false when absent. Numeric settings are stored as strings and parsed to
 * int, with a logged fallback when parsing fails. Some keys come from string resources and others
 * are literal strings. A value stored under one of these keys with another type would make the
 * getter throw ClassCastException, which none of these methods catch.
 */
package com.garvafen.mediasync.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.ApplicationContext;
import com.garvafen.mediasync.NetworkReceiver;
import com.garvafen.mediasync.R;

/**
 * This class is used to read the application properties from PreferenceManager.
 */
public final class PreferencesUtil {

	/**
	 * Reads any boolean preference whose key is given as a string resource, returning def when the
	 * key is absent.
	 */
	public static boolean getBooleanPreference(final int resourceId,
			final boolean def) {
		//get the context
		final Context ctx = ApplicationContext.getContext();
		
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(resourceId), def);
	}

	/**
	 * @return Update service is enabled
	 */
	public static boolean isUpdateServiceEnabled() {
        final Context ctx = ApplicationContext.getContext();
        
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(R.string.pref_key_update_service_enabled), false);
	}
	
	public static boolean isViewByCategoryEnabled() {
        final Context ctx = ApplicationContext.getContext();
        
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(R.string.pref_key_view_by_category_enabled), false);
	}
	
	public static boolean isOfflineUseEnabled() {
        final Context ctx = ApplicationContext.getContext();
        
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(R.string.pref_key_offline_use_enabled), false);
	}
	
	/**
	 * This and the next few readers use literal key strings instead of resource IDs, so the
	 * strings must match what the settings screen writes.
	 */
	public static boolean isArchiveDeleteEnabled() {
		final Context ctx = ApplicationContext.getContext();
		
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
						"pref_archive_delete_enabled", false);
	}

	public static boolean isGoogleReaderEnabled() {
		final Context ctx = ApplicationContext.getContext();
		
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"pref_key_googlereader_enabled", false);
	}
	
	public static boolean isArticleDescriptionEnabled() {
		final Context ctx = ApplicationContext.getContext();
		
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				"pref_key_article_description_enabled", false);
	}
	
    public static boolean isSensorScrollEnabled() {
        final Context ctx = ApplicationContext.getContext();

        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
                "pref_key_sensor_scroll_enabled", false);
    }
    
    public static boolean isNightModeEnabled() {
        final Context ctx = ApplicationContext.getContext();

        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(ctx.getString(R.string.pref_key_night_mode), false);
    }

    /**
     * @return The user agent string to identify application request on the webserver
     */
    public static String getUserAgent() {
        final Context ctx = ApplicationContext.getContext();
        
        // A missing user agent falls back to the default_user_agent string resource.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                ctx.getString(R.string.pref_key_user_agent),
                ctx.getString(R.string.default_user_agent));
    }    
	/**
	 * The value is stored as a string and parsed here. A non-numeric entry such as "abc" is logged
	 * and 20 is returned.
	 */
	public static int getMaxArticles() {
		final Context ctx = ApplicationContext.getContext();
		final String defaultValue = "20";
		final String s = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("pref_key_max_articles", defaultValue);
		int retVal = 20;

		try {
			retVal = Integer.parseInt(s);
		} catch (final NumberFormatException aException) {
			AppLog.error("PreferencesUtil",
					"failed to read pref_key_max_articles from user preferences, using default of "
							+ defaultValue + ". error:"
							+ aException.getMessage());
		}

		return retVal;
	}

	public static int getMaxPodcastArticles() {
		final Context ctx = ApplicationContext.getContext();
		final String defaultValue = "20";
		// An absent key yields the "5" default and so 5, while an entry that fails to parse yields
		// the 20 held in retVal, which is also the default the log message names.
		final String s = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("pref_key_max_podcast_articles", "5");
		int retVal = 20;

		try {
			retVal = Integer.parseInt(s);
		} catch (final NumberFormatException aException) {
			AppLog.error("PreferencesUtil",
					"failed to read pref_key_max_podcast_articles from user preferences, using default of "
							+ defaultValue + ". error:"
							+ aException.getMessage());
		}

		return retVal;
	}

	public static int getHistoryArchiveDays() {
		final Context ctx = ApplicationContext.getContext();
		final String defaultValue = "7";
		final String s = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("pref_key_history_archive_days", defaultValue);

		// The fallback is parsed from the same default string, so an absent key and a bad value
		// both give 7.
		int retVal = Integer.parseInt(defaultValue);

		try {
			retVal = Integer.parseInt(s);
		} catch (final NumberFormatException aException) {
			AppLog.error("PreferencesUtil",
					"failed to read getDaysBeforeDelete from user preferences, using default of "
							+ defaultValue + ". error:"
							+ aException.getMessage());
		}

		return retVal;
	}
	
	
	public static int getPodcastArchiveDays() {
		final Context ctx = ApplicationContext.getContext();
		final String defaultValue = "14";
		// Unlike getHistoryArchiveDays, this key comes from a string resource. An absent value and
		// an unparsable one both give 14.
		final String s = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString(ctx.getString(R.string.pref_key_history_archive_days_podcast), defaultValue);

		int retVal = Integer.parseInt(defaultValue);

		try {
			retVal = Integer.parseInt(s);
		} catch (final NumberFormatException aException) {
			AppLog.error("PreferencesUtil",
					"failed to read getDaysBeforeDelete from user preferences, using default of "
							+ defaultValue + ". error:"
							+ aException.getMessage());
		}

		return retVal;
	}
	

	/**
	 * Font size is 25 whether the key is absent or holds a non-number.
	 */
	public static int getFontSize() {
		final Context ctx = ApplicationContext.getContext();
		final String defaultValue = "25";
		final String s = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("pref_key_font_size", defaultValue);

		int retVal = Integer.parseInt(defaultValue);

		try {
			retVal = Integer.parseInt(s);
		} catch (final NumberFormatException aException) {
			AppLog.error("PreferencesUtil",
					"failed to read pref_key_font_size from user preferences, using default of "
							+ defaultValue + ". error:"
							+ aException.getMessage());
		}

		return retVal;
	}

	
	/**
	 * Creates a NetworkReceiver on each call and returns its isConnected answer for the
	 * application context.
	 */
	public static boolean isNetworkAvailable() {
		final Context ctx = ApplicationContext.getContext();
		
		final NetworkReceiver receiver = new NetworkReceiver();

		return receiver.isConnected(ctx);
	}

}
