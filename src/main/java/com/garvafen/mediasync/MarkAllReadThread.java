package com.garvafen.mediasync;

import com.garvafen.mediasync.database.DatabaseUtil;

/**
 * Marks every article read (unread 1) off the UI thread.
 */
final class MarkAllReadThread extends Thread {
	final FeedsListFragment fragment;

	MarkAllReadThread(FeedsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		DatabaseUtil.markAllArticlesRead();
	}
}
