// Stand-in for the licence-server client's policy; the stand-in client refuses whatever it holds.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
