package com.garvafen.mediasync;

/**
 * Told by FeedsListFragment which feed was chosen.
 */
public interface OnFeedSelectedListener {
	void onFeedSelected(int feedId);
}
