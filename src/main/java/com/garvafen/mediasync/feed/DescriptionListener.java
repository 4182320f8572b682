/*
 * Hands the text of an item's description element to the FeedItem shared by SaxFeedParser's
 * listeners, which stores it trimmed.
 */
package com.garvafen.mediasync.feed;

import android.sax.EndTextElementListener;

final class DescriptionListener implements EndTextElementListener {

	final SaxFeedParser parser;
	final FeedItem item;

	DescriptionListener(SaxFeedParser parser, FeedItem item) {
		this.parser = parser;
		this.item = item;
	}

	@Override
	public final void end(String body) {
		item.setDescription(body);
	}
}
