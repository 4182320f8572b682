package com.garvafen.mediasync;

/**
 * Told by FeedsListFragment which feed was chosen.
 */
public interface OnStorySelectedListener {
	void onPosition(int feedId);
}
