/*
 * Reads width, height and url from a thumbnail element's attributes. It sets the url as the shared
 * FeedItem's icon only when width and height are exactly the strings "66" and "49", so values such
 * as "066" or "66.0" do not match.
 */
package com.garvafen.mediasync.feed;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class ThumbnailStartListener implements ElementListener {

	final SaxFeedParser parser;
	final FeedItem item;

	ThumbnailStartListener(SaxFeedParser parser, FeedItem item) {
		this.parser = parser;
		this.item = item;
	}

	@Override
	public final void start(Attributes attributes) {
		String strWidth = attributes.getValue("width");
		String strHeight = attributes.getValue("height");
		String url = attributes.getValue("url");
		// Only the 66x49 thumbnail is taken as icon

		if (url != null && ("66").equals(strWidth) && ("49").equals(strHeight)) {
			// When one item has several matching thumbnails, the last one overwrites the earlier
			// ones.
			item.setIcon(url);
		}
	}

	@Override
	public final void end() {
		// no-op
	}

}
