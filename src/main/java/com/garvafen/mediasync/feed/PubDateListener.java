/*
 * Parses each item's pubDate text into the shared FeedItem; the text must not be null, since
 * parsePubDate trims it.
 */
package com.garvafen.mediasync.feed;

import android.sax.EndTextElementListener;

final class PubDateListener implements EndTextElementListener {

	final SaxFeedParser parser;
	final FeedItem item;

	PubDateListener(SaxFeedParser parser, FeedItem item) {
		this.parser = parser;
		this.item = item;
	}

	@Override
	public final void end(String body) {
		item.parsePubDate(body);
	}
}
