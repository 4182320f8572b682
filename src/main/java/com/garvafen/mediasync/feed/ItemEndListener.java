package com.garvafen.mediasync.feed;

import android.sax.EndElementListener;

import java.util.List;

/**
 * Stores the finished item when an item element closes.
 */
final class ItemEndListener implements EndElementListener {

	final SaxFeedParser parser;
	final List itemList;
	final FeedItem item;

	ItemEndListener(SaxFeedParser parser, List itemList, FeedItem item) {
		this.parser = parser;
		this.itemList = itemList;
		this.item = item;
	}

	@Override
	public final void end() {
		// A copy is required because the same FeedItem is reused for the next item, which starts
		// empty so that a field it lacks does not keep this item's value.
		itemList.add(item.copy());
		item.clear();
	}
}
