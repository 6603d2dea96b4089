/*
 * Thin wrappers over android.util.Base64. Encode gives one unbroken line, and decode accepts input
 * with or without line breaks.
 */
package com.obvavo.keystore.utils;

/**
 * Base64 without line breaks, for the request signature and the config's package list.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
