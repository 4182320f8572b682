package com.garvafen.mediasync;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling over the article list shows the next or the previous feed.
 */
final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	final ArticlesListActivity activity;

	GestureHandler(ArticlesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The same measure as SwipeGestureListener: at most 250 px vertical drift and more than
		// 120 px sideways at over 200 px/s.
		if (e1 == null || Math.abs(e1.getY() - e2.getY()) > 250.0F || Math.abs(velocityX) <= 200.0F) {
			return false;
		}
		activity.lastSwipeTime = System.currentTimeMillis();
		if (e1.getX() - e2.getX() > 120.0F) {
			return activity.showNextFeed();
		}
		if (e2.getX() - e1.getX() > 120.0F) {
			return activity.showPreviousFeed();
		}
		return false;
	}
}
