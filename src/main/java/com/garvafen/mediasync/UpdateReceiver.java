package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvafen.mediasync.util.AppLog;

/**
 * Receives the UPDATE broadcast and starts a feed update unless one is running.
 */
public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ArticleUpdateManager.isRunning()) {
			AppLog.info("UpdateReceiver", "update already running");
		} else {
			ArticleUpdateManager.getInstance().start();
		}
	}
}
