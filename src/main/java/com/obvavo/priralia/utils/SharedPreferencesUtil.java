/*
 * Wraps one SharedPreferences file behind a static instance. init opens the file, getInstance then
 * hands out the wrapper, and every get or put goes to that one file.
 */
package com.obvavo.priralia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, opened in App.onCreate.
 */
public class SharedPreferencesUtil {
    /**
     * This is null until init runs, so getInstance before then returns null and any call on the
     * result throws.
     */
    private static SharedPreferencesUtil mInstance;
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static void init(Context context, String name, int mode) {
        mInstance = new SharedPreferencesUtil(context.getSharedPreferences(name, mode));
    }

    public static SharedPreferencesUtil getInstance() {
        return mInstance;
    }

    public String getString(String key) {
        // A missing key reads as null.
        return mPreferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after this already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
