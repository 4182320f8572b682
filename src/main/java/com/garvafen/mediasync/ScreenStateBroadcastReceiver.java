/*
 * Broadcast receiver that only logs each intent it receives and takes no other action.
 */
package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvafen.mediasync.util.AppLog;

public class ScreenStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        AppLog.debug("ScreenStateBroadcastReceiver", "onReceive intent:"+intent);
		
	}

}
