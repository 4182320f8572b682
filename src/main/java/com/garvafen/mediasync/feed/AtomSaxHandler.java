/*
 * Turns RSS item and Atom entry elements into FeedItem objects, collected in the order their
 * closing tags arrive. characters fills a shared text buffer, and both startElement and endElement
 * clear it, so an element's value is the text read since the last tag boundary. startElement opens
 * an item and reads the values carried in attributes, while endElement stores the trimmed text by
 * element name and, on the closing item or entry, stamps the channel title and appends the item.
 * Three flags, reset per item, decide which of two competing elements wins.
 */
package com.garvafen.mediasync.feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds FeedItems from RSS items and Atom entries. The parser is not namespace aware, so element
 * names are read from qName, prefixes included.
 */
final class AtomSaxHandler extends DefaultHandler {
	/**
	 * Completed items; getItems hands out this list itself, so callers see every item added so
	 * far.
	 */
	private final List items = new ArrayList();
	private final StringBuilder text = new StringBuilder();
	/**
	 * Null outside an item, so elements outside items are ignored except for the channel title.
	 */
	private FeedItem currentItem;
	private String channelTitle;
	/**
	 * Set by any link carrying href, even one whose rel is ignored, so that the link's empty
	 * closing text does not overwrite the link taken from the attribute.
	 */
	private boolean linkFromAttribute;
	/**
	 * Set by pubDate or published, so a later updated is ignored, while published arriving after
	 * updated still overwrites it.
	 */
	private boolean published;
	/**
	 * Set by description or summary: summary then content keeps the summary, but content then
	 * summary ends with the summary.
	 */
	private boolean described;

	List getItems() {
		return items;
	}

	@Override
	public final void characters(char[] chars, int start, int length) {
		text.append(chars, start, length);
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("item") || qName.equals("entry")) {
			currentItem = new FeedItem();
			linkFromAttribute = false;
			published = false;
			described = false;
		} else if (currentItem == null) {
			return;
		} else if (qName.equals("link") && attributes.getValue("href") != null) {
			linkFromAttribute = true;
			String rel = attributes.getValue("rel");
			if ("enclosure".equals(rel)) {
				currentItem.setEnclosure(attributes.getValue("href"));
				currentItem.setEnclosureType(attributes.getValue("type"));
			} else if (rel == null || rel.equals("alternate")) {
				currentItem.setLink(attributes.getValue("href"));
			}
		} else if (qName.equals("enclosure")) {
			currentItem.setEnclosure(attributes.getValue("url"));
			currentItem.setEnclosureType(attributes.getValue("type"));
		} else if (qName.equals("media:thumbnail")) {
			currentItem.setIcon(attributes.getValue("url"));
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		text.setLength(0);
		// Before any item, only the first title is kept, so an item title can never replace the
		// channel title.
		if (currentItem == null) {
			// The first title outside any item is the channel's or the feed's.
			if (qName.equals("title") && channelTitle == null) {
				channelTitle = value;
			}
		} else if (qName.equals("item") || qName.equals("entry")) {
			currentItem.setChannelTitle(channelTitle);
			items.add(currentItem);
			currentItem = null;
		} else if (qName.equals("title")) {
			currentItem.setTitle(value);
		} else if (qName.equals("link") && !linkFromAttribute) {
			currentItem.setLink(value);
		} else if (qName.equals("description") || qName.equals("summary")
				|| (qName.equals("content") && !described)) {
			described = !qName.equals("content");
			currentItem.setDescription(value);
		} else if (qName.equals("pubDate") || qName.equals("published")
				|| (qName.equals("updated") && !published)) {
			published = !qName.equals("updated");
			currentItem.parsePubDate(value);
		} else if (qName.equals("guid") || qName.equals("id")) {
			currentItem.setGuid(value);
		}
	}
}
