/*
 * Broadcast receiver that logs the action of each intent it receives and reads the battery extras
 * of battery-change intents. It then logs a power-connected message whatever the action was.
 */
package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.garvafen.mediasync.util.AppLog;

public class PowerReceiver extends BroadcastReceiver {

	
	@Override
	 public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();
		 AppLog.debug("PowerReceiver", "action:" + action);
		 if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			 // A missing extra gives 0 for level and plugged and 100 for scale.
			 intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			 intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			 intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		 }
		AppLog.debug("PowerReceiver", "Phone was connected to power");

	 }
}
