/*
 * Finds the highest feed rank through the content resolver, then stores that rank plus one on the
 * chosen feed, so that feed ranks above all the others.
 */
package com.garvafen.mediasync;

import android.database.Cursor;

import com.garvafen.mediasync.data.Feed;
import com.garvafen.mediasync.database.DatabaseUtil;

/**
 * Makes one feed a favourite by raising its rank above every other feed's.
 */
final class FavoriteFeedThread extends Thread {
	final FeedsListFragment fragment;
	final long feedId;

	FavoriteFeedThread(FeedsListFragment fragment, long feedId) {
		this.fragment = fragment;
		this.feedId = feedId;
	}

	@Override
	public final void run() {
		Cursor cursor = ApplicationContext.getContext().getContentResolver().query(Feed.CONTENT_URI,
				new String[] { Feed.MAX_RANK }, null, null, null);
		cursor.moveToFirst();
		// Example: a maximum rank of 7 gives the chosen feed rank 8.
		int rank = cursor.getInt(0) + 1;
		cursor.close();
		new DatabaseUtil().setFeedFavorite(feedId, rank);
	}
}
