/*
 * Downloads the feed bytes once and builds the parser that the type code selects. The download
 * happens for every type, but only the CONTENT and LEGACY_CONTENT parsers receive the bytes; the
 * others fetch the URL again when they parse. A failed or empty download throws SystemException,
 * and an unknown type returns null.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.download.DownloadHandler;
import com.garvafen.mediasync.util.SystemException;

import java.net.URL;

/**
 * Factory for getting a parser
 * 
 * 
 */
public final class FeedParserFactory {

	public static int defaultType = FeedType.CONTENT;

	public final static FeedParser create(int type, URL feedLink) {
		FeedParser parser = null;
		byte[] b = null;
		DownloadHandler downloadHandler = new DownloadHandler();
		try {
			b = downloadHandler.downloadFeedAsBytes(feedLink.toURI());
		} catch (Exception e) {
			throw new SystemException("Parse failed for feedUrl:" + feedLink + " caused by " + e.getMessage(), e);
		}
		if (b == null || b.length == 0) {
			throw new SystemException("Parse failed due to empty content feedUrl:" + feedLink);
		}
		switch (type) {
		case FeedType.STREAM:
			parser = new StreamFeedParser(feedLink);
			break;
		case FeedType.CONTENT:
			parser = new ContentFeedParser(feedLink, b);
			break;
		case FeedType.DOM:
			parser = new DomFeedParser(feedLink);
			break;
		case FeedType.SAX:
			parser = new SaxFeedParser(feedLink);
			break;
		case FeedType.LEGACY:
			parser = new LegacyFeedParser(feedLink);
			break;
		case FeedType.LEGACY_CONTENT:
			parser = new LegacyContentFeedParser(feedLink, b);
			break;
		}
		return parser;

	}
}
