/*
 * SAX listener that stores a row's status text on the shared Feed. Blank or non-numeric text makes
 * Integer.parseInt throw and ends the parse.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class StatusListener implements EndTextElementListener {
	final Feed feed;
	final FeedParser parser;
	
	StatusListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}

	@Override
	public final void end(String body) {
        feed.setStatus(Integer.parseInt(body));
    }
}

// End of StatusListener.java
