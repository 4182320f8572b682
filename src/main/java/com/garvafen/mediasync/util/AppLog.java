/*
 * Static logging front end over android.util.Log that filters by a level read from
 * Constants.logLevel and prefixes each message with the current time from DateUtil.formatTime.
 * Levels are compared by equality, not by order. Verbose logs only at the verbose level; debug
 * logs at debug or verbose; info logs at debug, verbose or info; warn and error log at every
 * level. A null message is logged as the text null.
 */
package com.garvafen.mediasync.util;

import android.util.Log;

import com.garvafen.util.DateUtil;

import java.util.Date;

public final class AppLog {

	/**
	 * Read once when the class is initialised; the filters below compare against this copy.
	 */
	private static int level = Constants.logLevel;

	public static boolean isDebugEnabled() {
		// True only at exactly the debug level, so it is false at verbose even though debug()
		// still logs there.
		return (level == Constants.LOG_LEVEL_DEBUG);
	}

	public static boolean isVerboseEnabled() {
		return (level == Constants.LOG_LEVEL_VERBOSE);
	}

	public static void debug(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		if (AppLog.level == Constants.LOG_LEVEL_DEBUG || AppLog.level == Constants.LOG_LEVEL_VERBOSE) {
			Log.d(tag, formatMessage(msg));
		}
	}

	public static void debug(String tag, String msg, Throwable t) {
		if (AppLog.level == Constants.LOG_LEVEL_DEBUG || AppLog.level == Constants.LOG_LEVEL_VERBOSE) {
			Log.d(tag, formatMessage(msg == null ? "null" : msg), t);
		}
	}

	public static void verbose(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		if (AppLog.level == Constants.LOG_LEVEL_VERBOSE) {
			Log.v(tag, formatMessage(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		if (AppLog.level == Constants.LOG_LEVEL_DEBUG || AppLog.level == Constants.LOG_LEVEL_VERBOSE || AppLog.level == Constants.LOG_LEVEL_INFO) {
			Log.i(tag, formatMessage(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		Log.e(tag, formatMessage(msg));
	}

	public static void errorWithCause(String tag, String msg, Throwable t) {
		if (msg == null) {
			msg = "null";
		}
		Log.e(tag, formatMessage(msg), t);
	}

	private static String formatMessage(String msg) {
		return DateUtil.formatTime(new Date()) + " " + msg;
	}

	public static void warn(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		Log.w(tag, formatMessage(msg));
	}
}
