/*
 * Routes every touch on its view to the web activity's gesture detector and returns whether the
 * detector consumed the event.
 */
package com.garvafen.mediasync;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {
final WebViewActivity webActivity;
WebTouchListener(WebViewActivity activity) {
	this.webActivity=activity;
}

@Override
public final boolean onTouch(View view, MotionEvent event) {
	return this.webActivity.gestureDetector.onTouchEvent(event);
}
}
