/*
 * SAX listener that stores a row's category_id text on the shared Feed. Integer.parseInt throws on
 * blank or non-numeric text, which ends the whole parse.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class CategoryIdListener implements EndTextElementListener {
	final Feed feed;
	final FeedParser parser;
	
	CategoryIdListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}
	
	@Override
	public final void end(String body) {
        feed.setCategoryId(Integer.parseInt(body));
    }
}

// End of CategoryIdListener.java
