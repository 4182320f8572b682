/*
 * Integer codes, 0 to 5, each naming one parser kind that FeedParserFactory can create.
 */
package com.garvafen.mediasync.feed;

/**
 * The parsers FeedParserFactory can create.
 */
public final class FeedType {
	public static final int STREAM = 0;
	public static final int CONTENT = 1;
	public static final int DOM = 2;
	public static final int SAX = 3;
	public static final int LEGACY = 4;
	public static final int LEGACY_CONTENT = 5;
}
