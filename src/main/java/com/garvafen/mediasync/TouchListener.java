package com.garvafen.mediasync;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	final ArticlesListActivity activity;

	TouchListener(ArticlesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Passes every list touch to the activity's gesture detector.
		return activity.gestureDetector.onTouchEvent(event);
	}
}
