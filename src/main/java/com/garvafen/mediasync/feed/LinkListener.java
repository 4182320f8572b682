/*
 * Sets the shared FeedItem's link from each item's link text. Empty or null text is skipped, since
 * setLink would reject it with SystemException.
 */
package com.garvafen.mediasync.feed;

import android.sax.EndTextElementListener;

final class LinkListener implements EndTextElementListener {

	final SaxFeedParser parser;
	final FeedItem item;

	LinkListener(SaxFeedParser parser, FeedItem item) {
		this.parser = parser;
		this.item = item;
	}

	@Override
	public final void end(String body) {
		if (body != null && !body.equals("")) {
			item.setLink(body);
		}
	}
}
