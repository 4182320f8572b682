/*
 * Hands each item's title text to the shared FeedItem, whose setTitle trims it and accepts null.
 */
package com.garvafen.mediasync.feed;

import android.sax.EndTextElementListener;

final class TitleListener implements EndTextElementListener {

	final SaxFeedParser parser;
	final FeedItem item;

	TitleListener(SaxFeedParser parser, FeedItem item) {
		this.parser = parser;
		this.item = item;
	}

	@Override
	public final void end(String body) {
		item.setTitle(body);
	}
}
