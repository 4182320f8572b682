/*
 * Runnable that checks whether the drawer is closed and the first page is shown; if both hold it
 * only logs, otherwise it reposts itself on the activity's hide handler to check again 5 seconds
 * later.
 */
package com.garvafen.mediasync;

import android.util.Log;

final class DelayedHideRunnable implements Runnable {
final ActivityFragmentMain mainActivity;
DelayedHideRunnable(ActivityFragmentMain fragmentMainActivity) {
	this.mainActivity=fragmentMainActivity;
}

@Override
public final void run() {
	Log.d("ActivityFragmentMain", "delayedHide run()");
	Log.d("ActivityFragmentMain", "isDrawerClosed: " + mainActivity.drawerClosed);
	Log.d("ActivityFragmentMain", "currentPage: " + mainActivity.currentPage);
	if (mainActivity.drawerClosed && mainActivity.currentPage == 0) {
		Log.d("ActivityFragmentMain", "mSystemUiHider.hide()");
	} else {
		Log.d("ActivityFragmentMain", "mHideHandler schedule");
		mainActivity.hideHandler.postDelayed(this, 5000L);
	}
}
}
