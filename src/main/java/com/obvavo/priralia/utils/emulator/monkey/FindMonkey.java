/*
 * Exposes the platform check for whether a monkey test drives the UI.
 */
package com.obvavo.priralia.utils.emulator.monkey;

import android.app.ActivityManager;

public class FindMonkey {
    public static boolean isUserAMonkey() {
        return ActivityManager.isUserAMonkey();
    }
}
