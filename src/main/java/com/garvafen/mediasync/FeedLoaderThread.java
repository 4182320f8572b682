/*
 * Runs ArticlesListActivity.loadFeeds for its activity on a separate thread, off the caller's
 * thread.
 */
package com.garvafen.mediasync;

/**
 * Loads the feeds ArticlesListActivity switches between.
 */
final class FeedLoaderThread extends Thread {
	final ArticlesListActivity activity;

	FeedLoaderThread(ArticlesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ArticlesListActivity.loadFeeds(activity);
	}
}
