package com.garvafen.mediasync.util;

import android.sax.EndElementListener;

import com.garvafen.mediasync.data.Feed;

import java.util.List;

final class FeedEndListener implements EndElementListener {
	final List feeds;
	final Feed feed;
	final FeedParser parser;
	
	FeedEndListener(FeedParser parser, List feeds, Feed feed){
		this.parser = parser;
		this.feeds = feeds;
		this.feed = feed;
	}
	
	@Override
	public final void end() {
      // Adds a copy because the shared Feed is overwritten by the next row; the optional fields
      // are emptied, so a row that omits one does not keep this row's value.
      feeds.add(feed.copy());
      feed.setDesc("");
      feed.setIcon("");
      feed.setFooter("");
    }
}

// End of FeedEndListener.java
