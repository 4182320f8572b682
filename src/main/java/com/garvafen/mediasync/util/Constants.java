package com.garvafen.mediasync.util;

/**
 * Build-time log configuration read by AppLog.
 */
final class Constants {
	static final int LOG_LEVEL_VERBOSE = 1;
	static final int LOG_LEVEL_DEBUG = 2;
	static final int LOG_LEVEL_INFO = 3;

	/**
	 * The level in force.
	 */
	static final int logLevel = LOG_LEVEL_INFO;
}
