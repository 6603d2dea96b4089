// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common is served, but its classes fail the
// JVM's bytecode verifier under Robolectric, so they cannot run here). Analytics is a service that
// is not rebuilt: this keeps the settings and answers the OAID query as a device without an OAID
// provider does, with an empty id.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean sLogEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        log("init " + appKey + " " + channel + " type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }

    static void log(String message) {
        if (sLogEnabled) {
            Log.i("UMConfigure", message);
        }
    }
}
