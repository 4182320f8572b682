/*
 * Fling detector that reports a horizontal swipe in either direction.
 */
package com.garvafen.mediasync;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener
extends GestureDetector.SimpleOnGestureListener {
@Override
public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	boolean swipe = false;
	try {
		// A fling counts only if vertical travel is at most 250 px and horizontal travel exceeds
		// 120 px at more than 200 px/s. For example, 150 px left at -300 px/s is a swipe. Any
		// exception, such as a null first event, yields false.
		if (!(Math.abs(e1.getY() - e2.getY()) > 250.0F)) {
			if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
				swipe = true;
			} else if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
				swipe = true;
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return swipe;
}
}
