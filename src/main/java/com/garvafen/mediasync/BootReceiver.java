package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvafen.mediasync.util.AppLog;
import com.garvafen.mediasync.util.PreferencesUtil;

/** Receiver used to start the background service at boot time. */

public class BootReceiver extends BroadcastReceiver {

	/** {@inheritDoc} */
	@Override
    public void onReceive(final Context context, final Intent intent) {
        // start the updater service if enabled in user settings
        if (PreferencesUtil.isUpdateServiceEnabled()) {
            AppLog.verbose("BootReceiver", "start UpdaterService");
            // The intent names the service by its class name as an action, so it only resolves if
            // the service declares an intent filter with that action.
            context.startService(new Intent(UpdaterService.class.getName()));
        } else {
            AppLog.warn("BootReceiver",
                    "Not starting Podcast UpdaterService since it's disabled in user preferences");
        }
    }

}
