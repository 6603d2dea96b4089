// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common is served, but its classes fail the
// JVM's bytecode verifier under Robolectric, so they cannot run here). Analytics is a service that
// is not rebuilt: events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "page collection " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onKillProcess(Context context) {
        Log.i("MobclickAgent", "kill process");
    }
}
