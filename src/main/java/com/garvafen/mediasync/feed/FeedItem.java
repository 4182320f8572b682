/*
 * Holds one feed entry and turns raw text from the parsers into typed fields: a trimmed title and
 * description, URL link and enclosure, and a parsed date. compareTo puts newer pubDates first.
 * equals and hashCode look only at pubDate, description, link and title, so items that differ only
 * in enclosure, icon, size or channel count as equal. The SAX path reuses one instance through
 * copy and clear, while the DOM path builds one per item.
 */
package com.garvafen.mediasync.feed;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.SystemException;
import com.garvafen.util.DateUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FeedItem implements Comparable {

	private String title;
	private String description;
	/**
	 * Defaults to the time the object is built, so an item with no pubDate carries that time.
	 */
	private Date pubDate = new Date();
	private URL link;
	private String icon;
	private URL enclosure;
	private String channelTitle;
	private long fileSize;
	private String enclosureType;
	private String guid;

	/**
	 * Shared by all items. SimpleDateFormat keeps state while formatting, so formatPubDate must
	 * not run on several threads at once.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

	@Override
	public final int compareTo(Object object) {
		// A non-FeedItem argument throws ClassCastException here. Casting null succeeds, so the
		// null check below is reached.
		FeedItem mediaChannelItem = (FeedItem) object;
		int result = -1;
		if (mediaChannelItem == null)
			return 1;
		// Newer items sort first
		result = mediaChannelItem.pubDate.compareTo(this.pubDate);
		return result;
	}

	public final String getGuid() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final void setFileSize(long value) {
		fileSize = value;
	}

	public final String getEnclosureType() {
		return enclosureType;
	}

	public final void setEnclosureType(String enclosureType) {
		this.enclosureType = enclosureType;
	}

	public final String getIcon() {
		return icon;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		if (title != null) {
			this.title = title.trim();
		} else {
			this.title = title;
		}
	}

	public final URL getLink() {
		return link;
	}

	public final URL getEnclosure() {
		return enclosure;
	}

	public final void setLink(String link) {
		try {
			// A null or malformed link throws the unchecked SystemException. setEnclosure below
			// only logs, keeping the previous enclosure.
			this.link = new URL(link);
		} catch (MalformedURLException e) {
			throw new SystemException("setLink link:" + link + " failed with error:" + e);
		}
	}

	public final void setEnclosure(String enclosure) {
		try {
			this.enclosure = new URL(enclosure);
		} catch (MalformedURLException e) {
			AppLog.info("Message", "setLink enclosure:" + enclosure + " failed with error:" + e);
		}
	}

	public final void setDescription(String description) {
		if (description != null) {
			this.description = description.trim();
		} else {
			this.description = description;
		}
	}

	public final String formatPubDate() {
		if (this.pubDate != null) {
			return dateFormat.format(this.pubDate);
		}
		// A null pubDate is formatted as the current time.
		return dateFormat.format(new Date());
	}

	public final Date getPubDate() {
		return pubDate;
	}

	public final void parsePubDate(String pubDate) {
		// Throws NullPointerException on null input, which is why the DOM parser checks for null
		// first. The stored value is whatever DateUtil.parseDate returns for the trimmed text.
		this.pubDate = DateUtil.parseDate(pubDate.trim());
	}

	public final FeedItem copy() {
		// Copies every field except enclosureType and guid. The Date object is shared with the
		// original, which is harmless here because clear assigns a new Date rather than changing
		// it.
		FeedItem item = new FeedItem();
		item.title = this.title;
		item.link = this.link;
		item.icon = this.icon;
		item.description = this.description;
		item.pubDate = this.pubDate;
		item.enclosure = this.enclosure;
		item.channelTitle = this.channelTitle;
		item.fileSize = fileSize;
		return item;
	}

	/**
	 * Empties the fields the SAX listeners fill, so a reused item starts the next item afresh.
	 */
	final void clear() {
		// enclosure, fileSize, enclosureType, channelTitle and guid are not reset and keep their
		// values.
		title = null;
		description = null;
		pubDate = new Date();
		link = null;
		icon = null;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ChannelTitle: ").append(channelTitle);
		builder.append("\nTitle: ").append(title);
		builder.append("\nDate: ").append(formatPubDate());
		builder.append("\nLink: ").append(link);
		builder.append("\nenclosure: ").append(enclosure);
		builder.append("\nfileSize: ").append(fileSize);
		builder.append("\nIcon: ").append(icon);
		return builder.toString();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal items get equal hash codes.
		result = prime * result + ((pubDate == null) ? 0 : pubDate.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((link == null) ? 0 : link.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FeedItem other = (FeedItem) obj;
		if (pubDate == null) {
			if (other.pubDate != null)
				return false;
		} else if (!pubDate.equals(other.pubDate))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (link == null) {
			if (other.link != null)
				return false;
		} else if (!link.equals(other.link))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	public final String getChannelTitle() {
		return channelTitle;
	}

	public final void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}
}
