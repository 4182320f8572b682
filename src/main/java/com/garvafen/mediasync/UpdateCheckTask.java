/*
 * Timer task that decides whether to start a background feed update and, if so, sends the UPDATE
 * broadcast through the updater service. The check is a chain of gates. First the device must not
 * be offline. Then, if the power preference is on, the battery must be charging or full. Finally,
 * if the Wi-Fi preference is on, the active network must be Wi-Fi. Any exception is logged, and
 * that run ends without a broadcast.
 */
package com.garvafen.mediasync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

import java.util.TimerTask;

final class UpdateCheckTask extends TimerTask {
final UpdaterService service;

UpdateCheckTask(UpdaterService service) {
	this.service=service;
}

@Override
public final void run() {
	try {
		boolean updateRequired = !NetworkReceiver.isOffline();
		if (updateRequired && PreferencesUtil.getBooleanPreference(R.string.pref_key_power_enabled, false)) {
		Context c = ApplicationContext.getContext();
			// A null receiver returns the last sticky battery broadcast without registering
			// anything, so nothing has to be unregistered afterwards.
			Intent intent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			updateRequired = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			// The USB and AC plug states are only logged; they play no part in the decision.
			boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
			AppLog.debug("DeviceStatus", "isCharging:" + updateRequired + " usbCharge:" + usbCharge + " acCharge:" + acCharge);
		}
		if (updateRequired) {
			if (PreferencesUtil.getBooleanPreference(R.string.pref_key_wifi_enabled, false)) {
				// The result starts as false, so a missing active network means no update is
				// started.
				updateRequired = false;
				Context c = ApplicationContext.getContext();
				ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
				if (activeNetwork == null) {
					AppLog.warn("DeviceStatus", "activeNetwork null, isNetworkConnected false");
				} else {
					boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
					updateRequired = isWiFi;
				}

			}
			if (updateRequired) {
				AppLog.debug(this.service.tag, "Running update");
				Intent updaterIntent = new Intent();
				updaterIntent.setAction("com.garvafen.mediasync.UPDATE");
				this.service.sendBroadcast(updaterIntent);
			} else {
				AppLog.verbose(this.service.tag, "Running background update aborted due to offline status");
			}
		} else {
			AppLog.verbose(this.service.tag, "Running background update aborted due to offline status");
		}
	} catch (Exception e) {
		AppLog.error(this.service.tag, "UpdaterService failed with " + e.getMessage());
	}
}
}
