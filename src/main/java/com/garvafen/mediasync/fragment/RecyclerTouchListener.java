/*
 * Turns touches on a RecyclerView into item clicks. Each intercepted event is passed to a
 * GestureDetector, and when the detector reports a single tap over a child row, that row and its
 * position go to the OnItemClickListener. The RecyclerView is never asked to give up the event, so
 * scrolling and normal row handling continue.
 */
package com.garvafen.mediasync.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnItemTouchListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class RecyclerTouchListener implements OnItemTouchListener {
 
    private GestureDetector gestureDetector;
 
    private OnItemClickListener listener;
 
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
    	
        this.listener = listener;
        
        this.gestureDetector = new GestureDetector(context, new SingleTapGestureListener(this, recyclerView, listener));
    }
 
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        
        // The detector returns true on the up event of a tap because
        // SingleTapGestureListener.onSingleTapUp returns true; since child is tested first, the
        // detector only sees events that land on a row.
        if (child != null && listener!=null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildPosition(child));
        }
        
        // Returning false leaves every event with the RecyclerView itself, so the listener never
        // takes over the gesture.
        return false;
    }
 
    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }
 
    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
