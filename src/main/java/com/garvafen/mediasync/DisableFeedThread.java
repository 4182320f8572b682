package com.garvafen.mediasync;

import android.content.Intent;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;

/**
 * Disables one feed off the UI thread, then asks the main screen to reload its lists, as the
 * fragment's own reload may run before the update.
 */
final class DisableFeedThread extends Thread {
	final FeedsListFragment fragment;
	final long feedId;

	DisableFeedThread(FeedsListFragment fragment, long feedId) {
		this.fragment = fragment;
		this.feedId = feedId;
	}

	@Override
	public final void run() {
		DatabaseUtil database = new DatabaseUtil();
		Feed feed = database.getFeedById(feedId);
		if (feed != null) {
			feed.setStatus(Feed.FEED_STATUS_DISABLED);
			database.updateFeedStatus(feed);
		}
		ApplicationContext.getContext().sendBroadcast(new Intent("com.garvafen.mediasync.REFRESH"));
	}
}
