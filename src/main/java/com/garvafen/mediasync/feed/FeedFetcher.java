/*
 * Looks up a parser for a feed URL through FeedParserFactory, runs it, logs how long parsing took
 * and returns the items. fetch uses the factory's default type; fetchWithType lets the caller
 * choose it.
 */
package com.garvafen.mediasync.feed;

import android.content.Context;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;

import java.net.URL;
import java.util.List;

 public final class FeedFetcher {

    /**
     * Overwritten by each fetch, so it holds only the latest result.
     */
    private List items;

    public final List fetch(URL feedUrl, Context context) {
        return fetchWithType(FeedParserFactory.defaultType, feedUrl,
                context);
    }

    public final List fetchWithType(int type, URL feedUrl, Context context) {

        if (feedUrl == null) {
            throw new SystemException("MessageList feedUrl is null");
        }

        FeedParser parser = FeedParserFactory.create(type, feedUrl);

        long start = System.currentTimeMillis();
        
        items = parser.parse();
        
        long duration = System.currentTimeMillis() - start;
        AppLog.debug("MessageList", "Parser duration=" + duration);
        parser.release();
        return items;
    }
}
