package com.garvafen.mediasync;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;

/**
 * Makes one feed a favourite by raising its rank above every other feed's.
 */
final class InsertFeedThread extends Thread {
	final FeedsListFragment fragment;
	final long feedId;

	InsertFeedThread(FeedsListFragment fragment, long feedId) {
		this.fragment = fragment;
		this.feedId = feedId;
	}

	@Override
	public final void run() {
		int rank = 0;
		for (Object feed : DatabaseUtil.getActiveFeeds()) {
			rank = Math.max(rank, ((Feed) feed).getRank());
		}
		new DatabaseUtil().setFeedFavorite(feedId, rank + 1);
	}
}
