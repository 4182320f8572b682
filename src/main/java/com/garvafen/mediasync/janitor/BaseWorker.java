package com.garvafen.mediasync.janitor;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.data.Manager;
import com.garvafen.mediasync.database.DatabaseUtil;

public abstract class BaseWorker extends Thread {

	
	public static void saveProcessStats(Manager manager, long startTime) {
		final long endTime = System.currentTimeMillis();
		// Whole seconds, truncated; e.g. a 4500 ms run is stored as 4.
		final long processTime = (endTime - startTime) / 1000;

		manager.setProcess_time((int) processTime);
		
		//set the date we processes this manager
		manager.setUpdate_date(System.currentTimeMillis());
		DatabaseUtil.updateManager(manager);
	}

	
	/**
	 * @param feed
	 * @return true if the feed is a regular RSS Feed
	 */
	static boolean isRegularFeed(Feed feed) {
		// Titles are compared exactly. Any other title counts as a regular feed, and a null title
		// throws.
		return !feed.getTitle().equals("All News Feeds") && !feed.getTitle().equals("All Audio Feeds")
				&& !feed.getTitle().equals("All Video Feeds");
	}
}
