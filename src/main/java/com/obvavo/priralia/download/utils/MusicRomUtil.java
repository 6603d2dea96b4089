/*
 * A singleton that checks the device maker string from Build.
 */
package com.obvavo.priralia.download.utils;

import android.os.Build;

public class MusicRomUtil {
    private static final MusicRomUtil INSTANCE = new MusicRomUtil();

    public static MusicRomUtil getInstance() {
        return INSTANCE;
    }

    /** Whether the phone runs Xiaomi's MIUI. */
    public boolean isMiui() {
        // Only the manufacturer name is compared, ignoring case. Every Xiaomi-made phone matches
        // whatever system it runs, and other makers never match.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
