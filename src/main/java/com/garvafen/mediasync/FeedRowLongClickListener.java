package com.garvafen.mediasync;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a feed row opens the feed context menu.
 */
final class FeedRowLongClickListener implements AdapterView.OnItemLongClickListener {
	final FeedsListFragment fragment;

	FeedRowLongClickListener(FeedsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		return false;
	}
}
