/*
 * SAX listener that sets a row's url on the shared Feed; DataXmlImporter uses this url to detect
 * stored feeds.
 */
package com.garvafen.mediasync.util;

import android.sax.EndTextElementListener;

import com.garvafen.mediasync.data.Feed;

final class UrlListener implements EndTextElementListener{
	final Feed feed;
	final FeedParser parser;
	
	UrlListener(FeedParser parser, Feed feed){
		this.parser = parser;
		this.feed = feed;
	}
	
	@Override
	public final void end(String body) {
        feed.setUrl(body);
    }
}

// End of UrlListener.java
