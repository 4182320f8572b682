/*
 * Gesture callbacks used by RecyclerTouchListener's detector. onSingleTapUp returns true, which
 * makes the detector report the tap so the owner fires the click. onLongPress finds the row under
 * the press but fires no callback, so a long press produces no click.
 */
package com.garvafen.mediasync.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final RecyclerTouchListener owner;
	final RecyclerView recyclerView;
	final OnItemClickListener listener;
	
	SingleTapGestureListener(RecyclerTouchListener owner, RecyclerView recyclerView, OnItemClickListener listener) {

    	this.owner = owner; 
		this.recyclerView = recyclerView;
		this.listener = listener;		
    }

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (child != null && listener != null) {
			recyclerView.getChildPosition(child);
		}
	}
}
