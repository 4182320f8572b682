/*
 * Pulls RSS items from the feed stream with Android's XmlPullParser, building one FeedItem per
 * item element from its link, description, pubDate and title children. Parsing stops at the end of
 * the channel element or of the document. Errors are logged and rethrown inside RuntimeException,
 * and release runs in every case.
 */
package com.garvafen.mediasync.feed;

import android.util.Xml;

import com.garvafen.mediasync.util.AppLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

 public final class LegacyFeedParser extends BaseFeedParser {

    public LegacyFeedParser(URL feedUrl) {
        super(feedUrl);
    }

    @Override
    public final List parse() {
        XmlPullParser parser = Xml.newPullParser();
        List items = null;
        try {
            parser.setInput(openStream(), null);
            int eventType = parser.getEventType();
            FeedItem currentFeedItem = null;
            boolean done = false;
            // done lets a closing channel tag end the loop before END_DOCUMENT, so content after
            // the channel is never read.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    items = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("item")) {
                        currentFeedItem = new FeedItem();
                    } else if (currentFeedItem != null) {
                        if (name.equalsIgnoreCase("link")) {
                            currentFeedItem.setLink(parser.nextText());
                        } else if (name.equalsIgnoreCase("description")) {
                            currentFeedItem.setDescription(parser.nextText());
                        } else if (name.equalsIgnoreCase("pubDate")) {
                            currentFeedItem.parsePubDate(parser.nextText());
                        } else if (name.equalsIgnoreCase("title")) {
                            currentFeedItem.setTitle(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("item")
                            && currentFeedItem != null) {
                        items.add(currentFeedItem);
                    } else if (name.equalsIgnoreCase("channel")) {
                        done = true;
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            AppLog.errorWithCause("AndroidNews::PullFeedParser", e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
        	release();		
        }
        // The list is created at START_DOCUMENT, the first event, so this returns an empty list,
        // not null, when no item is found.
        return items;

    }
}
