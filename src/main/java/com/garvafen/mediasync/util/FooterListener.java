/*
 * SAX listener that copies a row's footer text onto the Feed that FeedParser reuses for every row.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class FooterListener implements EndTextElementListener {
	final Feed feed;
	final FeedParser parser;
	
	FooterListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}

	@Override
	public final void end(String body) {
        feed.setFooter(body);
    }
}

// End of FooterListener.java
