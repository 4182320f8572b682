package com.garvafen.mediasync.feed;

import java.util.List;

/**
 * Interface for abstracting out feed parsing
 * 
 * 
 */
public interface FeedParser {

	/**
	 * Returns FeedItem objects; the shown implementations release resources before returning.
	 */
	public List parse();

	public void release();
}
