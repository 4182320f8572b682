/*
 * Broadcast receiver that writes an info log entry under the updater service's tag for each
 * broadcast it receives, and does nothing else.
 */
package com.garvafen.mediasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvafen.mediasync.util.AppLog;

final class ScreenOnReceiver extends BroadcastReceiver {
final UpdaterService service;

ScreenOnReceiver(UpdaterService service) {
	this.service=service;
}

@Override
public final void onReceive(Context context, Intent intent) {
       AppLog.info(this.service.tag, "onReceive ACTION_SCREEN_ON");
}
}
