/*
 * Tests when the update check sends its UPDATE broadcast. network sets the shadow
 * ConnectivityManager's active network, or none for a negative type, and notifies NetworkReceiver.
 * set writes one boolean preference. updatesSentBy clears the recorded broadcasts, runs the task
 * once and counts the UPDATE broadcasts. The tests toggle network type and the wifi-only and power
 * settings, check which combinations send one update and which send none, and check that cancel
 * ends a waiting update.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The main looper is never idled here, so the UPDATE broadcasts stay undelivered and no update
 * starts (the default feeds point outside).
 */
public class UpdateCheckTaskTest extends AppTestCase {
    /**
     * The test application: broadcasts sent through it are recorded by its shadow, which is where
     * updatesSent reads them.
     */
    final Application app = (Application) ApplicationContext.getContext();

    void network(int type) {
        // A negative type means no connection: null becomes the active network, and the receiver
        // is still notified so it sees the loss.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void set(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    int updatesSent() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only UPDATE actions are counted, so other broadcasts sent in between leave the total
            // unchanged.
            count += "com.garvafen.mediasync.UPDATE".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    int updatesSentBy(UpdateCheckTask task) {
        // Clearing first makes the count cover this one run only.
        shadowOf(app).clearBroadcastIntents();
        task.run();
        return updatesSent();
    }

    @Test
    public void serviceTimerSendsUpdateWhenOnline() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        set(R.string.pref_key_update_service_enabled, true);
        // The service is only created. The loop polls the recorded broadcasts every 20 ms for up
        // to 10 s of wall-clock time, and destroy stops the service before the count is checked
        // against exactly one.
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class).create();
        long end = System.currentTimeMillis() + 10000;
        while (updatesSent() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        service.destroy();
        assertEquals(1, updatesSent());
    }

    @Test
    public void wifiOnlyPowerAndOfflineConditionsHoldTheUpdateBack() {
        UpdateCheckTask task = new UpdateCheckTask(Robolectric.buildService(UpdaterService.class).create().get());
        network(ConnectivityManager.TYPE_MOBILE);
        // Mobile data with wifi-only off sends one update. Turning wifi-only on holds the update
        // back until the network is wifi.
        assertEquals(1, updatesSentBy(task));
        set(R.string.pref_key_wifi_enabled, true);
        assertEquals(0, updatesSentBy(task));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, updatesSentBy(task));

        set(R.string.pref_key_power_enabled, true);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The same intent is reused: putExtra replaces the status extra, and each sticky broadcast
        // becomes the battery state the task can read.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(0, updatesSentBy(task));
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(1, updatesSentBy(task));

        network(-1);
        try {
            assertEquals(0, updatesSentBy(task));
        } finally {
            // Runs even if the assertion fails, so a wifi connection is left in place.
            network(ConnectivityManager.TYPE_WIFI);
        }
    }

    @Test
    public void cancelEndsAnUpdateWaitingForTheNetwork() throws Exception {
        network(-1);
        ArticleUpdateManager manager = ArticleUpdateManager.getInstance();
        manager.start();
        manager.cancel();
        // join waits at most 5 s, so an update that keeps waiting after cancel fails the check
        // instead of hanging the test.
        manager.join(5000);
        assertFalse("the waiting update ends", manager.isAlive());
    }
}
