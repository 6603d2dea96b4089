/*
 * One static method that writes the app's own package name under the "AppHook" tag and changes
 * nothing else.
 */
package com.obvavo.priralia.hook;

import android.content.Context;
import android.util.Log;

/**
 * The place to wrap the system package manager; this build changes nothing there and only notes
 * the package it runs as.
 */
public class AppHook {

    public static void hookPms(Context context) {
        Log.i("AppHook", "package manager left as is for " + context.getPackageName());
    }
}
