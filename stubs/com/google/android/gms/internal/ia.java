// Stand-in for the analytics service's internal entry point: hands out the event logger.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.firebase.a.a_2;

public class ia {
    private final a_2 logger;

    private ia(Context context) {
        logger = new a_2();
    }

    public static ia a(Context context) {
        return new ia(context);
    }

    public a_2 n() {
        return logger;
    }
}
