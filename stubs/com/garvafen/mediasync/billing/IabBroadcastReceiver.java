// Stand-in for the store's in-app billing service: tells its listener when purchases change.
package com.garvafen.mediasync.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    /** Told that purchases changed outside the app. */
    public interface Listener {
        void receivedBroadcast();
    }

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
