// Stand-in for the analytics service's event logger: it writes each event to the log.
package com.google.firebase.a;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    public void a(String event, Bundle params) {
        Log.i("Analytics", "event " + event + " " + params);
    }
}
