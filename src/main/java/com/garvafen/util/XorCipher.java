/*
 * Base64-decodes the input, XORs each byte with the key bytes cycled by index, and builds a String
 * in the platform default charset.
 */
package com.garvafen.util;

import android.util.Base64;

public final class XorCipher {
    public final String decode(String in, String key) {
        byte[] data = xor(Base64.decode(in, Base64.DEFAULT), key.getBytes());
        return new String(data);
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];

        for(int index = 0; index < data.length; ++index) {
            // An empty key makes index % 0 throw ArithmeticException on any non-empty data.
            result[index] = (byte)(data[index] ^ key[index % key.length]);
        }

        return result;
    }
}
