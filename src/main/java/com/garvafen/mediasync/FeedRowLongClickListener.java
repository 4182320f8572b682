package com.garvafen.mediasync;

import android.view.View;
import android.widget.AdapterView;

import com.garvafen.mediasync.util.AppLog;

/**
 * A long press on a feed row opens the feed context menu: returning false leaves the press to the
 * list, which shows the menu the fragment registered for it.
 */
final class FeedRowLongClickListener implements AdapterView.OnItemLongClickListener {
	final FeedsListFragment fragment;

	FeedRowLongClickListener(FeedsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		AppLog.verbose("FeedRowLongClickListener", "onItemLongClick position:" + position);
		return false;
	}
}
