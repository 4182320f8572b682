/*
 * Connectivity broadcasts set a process-wide offline flag from the active network, and isOffline
 * reads it from any thread. Until the first broadcast arrives the flag stays false, so the app
 * counts as online.
 */
package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvafen.mediasync.util.AppLog;

/**
 * Follows connectivity changes; isOffline reports the last state it saw.
 */
public class NetworkReceiver extends BroadcastReceiver {

	/**
	 * Volatile, so a read on another thread sees the receiver's latest write.
	 */
	private static volatile boolean offline = false;

	public static boolean isOffline() {
		return offline;
	}

	public boolean isConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		// No active network at all counts as disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		offline = !isConnected(context);
		AppLog.debug("NetworkReceiver", "offline:" + offline);
	}
}
