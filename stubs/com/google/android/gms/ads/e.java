// Stand-in for the ad service's request builder.
package com.google.android.gms.ads;

public class e {
    public e c(String testDevice) {
        return this;
    }

    public c a() {
        return new c();
    }
}
