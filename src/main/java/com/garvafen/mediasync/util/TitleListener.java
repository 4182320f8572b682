/*
 * SAX listener that copies a row's title text onto the Feed that FeedParser reuses for every row.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class TitleListener implements EndTextElementListener {
	final Feed feed;
	final FeedParser parser;
	
	TitleListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}
	
	@Override
	public final void end(String title) {
        feed.setTitle(title);
    }
}

// End of TitleListener.java
