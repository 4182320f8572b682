/*
 * Attaches listeners to the rss/channel/item path so that each item's title, link, description,
 * thumbnail and pubDate land in one shared FeedItem. The item's end listener copies that FeedItem
 * into the result list and clears it. Every listener is built inside parse, so the shared item and
 * list live only for one call. Network failures come out as CommsException and malformed XML as
 * SystemException, and release runs either way.
 */
package com.garvafen.mediasync.feed;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.CommsException;
import com.garvafen.mediasync.util.SystemException;

import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Parses an RSS feed with android.sax, fetching it from the URL on every call to parse.
 */
public final class SaxFeedParser extends BaseFeedParser {

	public SaxFeedParser(URL feedUrl) {
		super(feedUrl);
	}

	@Override
	public final List parse() {
		// Shared by all listeners. ItemEndListener copies and clears it at each item end, so it
		// holds one item's fields at a time.
		final FeedItem item = new FeedItem();
		RootElement root = new RootElement("rss");
		final List itemList = new ArrayList();
		Element channel = root.getChild("channel");
		// Only item elements directly under rss/channel match; items at other paths are ignored.
		Element itemElement = channel.getChild("item");

		itemElement.setEndElementListener(new ItemEndListener(this, itemList, item));

		itemElement.getChild("title").setEndTextElementListener(new TitleListener(this, item));

		itemElement.getChild("link").setEndTextElementListener(new LinkListener(this, item));

		itemElement.getChild("description").setEndTextElementListener(new DescriptionListener(this, item));

		itemElement.getChild("http://search.yahoo.com/mrss/", "thumbnail").setEndTextElementListener(
				new ThumbnailEndListener(this));

		itemElement.getChild("http://search.yahoo.com/mrss/", "thumbnail").setElementListener(
				new ThumbnailStartListener(this, item));

		itemElement.getChild("pubDate").setEndTextElementListener(new PubDateListener(this, item));

		try {
			// SocketException and UnknownHostException are subclasses of IOException, so their
			// catches must stay ahead of the IOException catch.
			Xml.parse(this.openStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (SocketException se) {
			AppLog.error("AndroidSaxFeedParser", "abort parse due to comms error: " + se.getMessage());
			throw new CommsException(se);
		} catch (UnknownHostException e) {
			AppLog.error("AndroidSaxFeedParser", "UnknownHostException: " + e.getMessage());
			throw new CommsException(e);
		} catch (IOException e) {
			AppLog.error("AndroidSaxFeedParser", "IOException: " + e.getMessage());
			throw new CommsException(e);
		} catch (SAXException e) {
			AppLog.error("AndroidSaxFeedParser", "SAXException: " + e.getMessage());
			throw new SystemException(e);
		} finally {
			release();
		}
		return itemList;
	}
}
