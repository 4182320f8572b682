/*
 * Gesture listener for the web view. It claims every down event so that later gestures are
 * delivered, and it logs each fling with its events and velocities before reporting the fling as
 * consumed.
 */
package com.garvafen.mediasync;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garvafen.mediasync.util.AppLog;

final class WebGestureListener extends GestureDetector.SimpleOnGestureListener {
final WebViewActivity webActivity;
WebGestureListener(WebViewActivity activity) {
	this.webActivity=activity;
}

@Override
public final boolean onDown(MotionEvent e) {
	return true;
}

@Override
public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	AppLog.verbose("WebViewActivity", "event1:" + event1 + " event2:" + event2 + " velocityX:" + velocityX + " velocityY:" + velocityY);
	if ((event1.getRawX() > event2.getRawX()) || !(event1.getRawX() < event2.getRawX())) {
	}
	return true;
}
}
