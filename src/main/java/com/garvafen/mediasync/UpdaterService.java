/*
 * When the update-service preference is on, creation holds a partial wake lock and a full Wi-Fi
 * lock while it schedules UpdateCheckTask on a named Timer and registers a ScreenOnReceiver for
 * screen-on broadcasts. It then releases both locks and cancels notification 1338. The locks are
 * static, so any instance shares them. onDestroy cancels the timer and unregisters the receiver
 * only if onCreate set them up, and nulls both so a repeat call does nothing.
 */
package com.garvafen.mediasync;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that runs the feed update task on a timer.
 */
public class UpdaterService extends Service {
	/**
	 * Stays null when the service is disabled, which is why onDestroy checks it.
	 */
	private Timer timer;
	String tag = "UpdaterService";
	/**
	 * Static and volatile; null means this class currently holds no wake lock.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;
	private static volatile WifiManager.WifiLock wifiLock;
	/**
	 * Built with the field; a TimerTask can be scheduled only once, so it is scheduled a single
	 * time in onCreate.
	 */
	private TimerTask updateTask = new UpdateCheckTask(this);
	/**
	 * Null unless onCreate registered it, so onDestroy can skip unregistering.
	 */
	private ScreenOnReceiver screenOnReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.verbose(tag, "onBind");
		// Returning null gives binding clients no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (PreferencesUtil.isUpdateServiceEnabled()) {
			AppLog.debug(tag, "Service creating");
			acquireLocks();
			// Despite its key, the setting is in minutes: 60 gives 60 * 60 * 1000 = 3,600,000 ms
			// between runs, and the first run starts at once.
			int intervalMinutes = getWaitInterval();
			timer = new Timer("NewsOfflineTimer");
			// The product is computed in int, so values above 35,791 minutes overflow; a period of
			// zero or less makes Timer.schedule throw IllegalArgumentException.
			timer.schedule(updateTask, 0, intervalMinutes * 60 * 1000);

			screenOnReceiver = new ScreenOnReceiver(this);
			registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			
			releaseLocks(); //always release if we are here!
		} else {
			AppLog.warn(tag,
					"Not starting update service since MasterDownload is not Enabled");
		}
	}

	/**
	 * Parses the interval preference as an int. The default string and any unparsable value both
	 * give 60: "15" returns 15, while "abc" logs an error and returns 60.
	 */
	private int getWaitInterval() {
			int intervalMinutes = 60;
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			String waitInterval = preferences.getString(
					"pref_key_update_interval_sec", "60"); // minutes
			AppLog.verbose(tag, "waitInterval=" + waitInterval);

			intervalMinutes = Integer.parseInt(waitInterval);
		} catch (NumberFormatException nfe) {
			AppLog.error(tag,
					"failed to read getWaitInterval from user preferences, using default of 60 min. error:"
							+ nfe.getMessage());
		}
		return intervalMinutes;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.verbose(tag, "Service destroying");

		if (timer != null){
			timer.cancel();
			timer = null;
		}
		if (screenOnReceiver != null) {
			unregisterReceiver(screenOnReceiver);
			screenOnReceiver = null;
		}
	}

	/**
	 * A new lock is created and acquired only when none is held, so a call while both are held
	 * adds no further acquisitions to the reference-counted wake lock.
	 */
	synchronized private void acquireLocks() {
		Context context = ApplicationContext.getContext();
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (wakeLock == null || !wakeLock.isHeld()) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					this.tag);
			wakeLock.setReferenceCounted(true);
			wakeLock.acquire();
			AppLog.debug(this.tag, "wakeLock.acquire() wakeLock.isHeld:"
					+ wakeLock.isHeld());
		}

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiLock == null || !wifiLock.isHeld()) {
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"mediasync-update-wifilock");
			wifiLock.acquire();
			AppLog.debug(this.tag, "wifiLock.acquire() wifiLock.isHeld:"
					+ wifiLock.isHeld());
		}

		WifiInfo info = wifiManager.getConnectionInfo();
		AppLog.debug(this.tag, "WifiManager.getConnectionInfo "+info.getSSID());
	}

	/**
	 * Each held lock is released and nulled so the next acquireLocks creates a fresh one;
	 * notification 1338 is cancelled either way.
	 */
	synchronized private void releaseLocks() {
		if (wakeLock != null) {
			AppLog.debug(this.tag, "wakeLock.release()");
			wakeLock.release();
			wakeLock = null;
		}
		if (wifiLock != null) {
			AppLog.debug(this.tag, "wifiLock.release()");
			wifiLock.release();
			wifiLock = null;
		}
		
		NotificationManager nm = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
		nm.cancel(1338);
	}

}
