// Stand-in for the licence-server client's obfuscator of stored licence answers; it keeps its
// inputs and stores nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
