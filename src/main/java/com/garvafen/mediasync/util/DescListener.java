/*
 * SAX listener that copies a row's desc text onto the Feed that FeedParser reuses for every row.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class DescListener implements EndTextElementListener {
	final Feed feed;
	final FeedParser parser;
	
	DescListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}

	@Override
	public final void end(String body) {
        feed.setDesc(body);
    }
}

// End of DescListener.java
