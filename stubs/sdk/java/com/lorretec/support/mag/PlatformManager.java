// Stand-in for the ad SDK's PlatformManager (com.lorretec wraps the AnyThink SDK; neither is served
// by any registry here). It shows no real ads: it keeps the app's settings and event listener for
// the other stand-ins, and reports itself as one ad network.
package com.lorretec.support.mag;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lorretec.support.listener.OnEventListener;
import com.lorretec.support.listener.OnInitListener;

public class PlatformManager {
    /** The network this stand-in poses as (the app's code 15). */
    public static final int PLATFORM_ID = 15;
    /** The price this network bids for each ad. */
    public static final String PRICE = "12.50";
    private static final PlatformManager INSTANCE = new PlatformManager();
    private Context mContext;
    private OnEventListener mEventListener;
    private String mUserId;
    private String mOfferedApp;

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context app, String appId, String appKey, String siteId, Object extra, boolean debug,
                        final OnInitListener listener) {
        mContext = app.getApplicationContext();
        listener.getSdkConfig();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(String.valueOf(PLATFORM_ID));
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void loadRewardVideo(Activity activity, String code, Object listener) {
        report("reward_load", code, 0, "");
    }

    public void initAutoInsert(Activity activity, String code, Object listener) {
        report("insert_load", code, 0, "");
    }

    public int getAdnPlatformId() {
        return PLATFORM_ID;
    }

    /** The APK that the reward ads offer (a test's or the start's own call); none by default. */
    public void setOfferedApp(String url) {
        mOfferedApp = url;
    }

    /**
     * The ad's download button: fetches the offered APK into this network's download folder, as
     * the network's SDK does, in the background.
     */
    public void downloadOfferedApp() {
        final String url = mOfferedApp;
        if (url == null) {
            return;
        }
        final File dir = mContext.getExternalFilesDir("Download/pangle_com.byted.pangle/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                File temp = new File(dir, target.getName() + ".tmp");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    report("download", url, temp.renameTo(target) ? 0 : -1, target.getName());
                } catch (IOException e) {
                    temp.delete();
                    report("download", url, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /** The app's context, kept by initSdk. */
    public Context getContext() {
        return mContext;
    }

    /** Whether the app lets ads show now. */
    public boolean isAvailable() {
        return mEventListener == null || mEventListener.isAvailable();
    }

    public void report(String adType, String code, int errorCode, String msg) {
        if (mEventListener != null) {
            mEventListener.onEvent(adType, String.valueOf(PLATFORM_ID), mUserId, code, errorCode, msg);
        }
    }
}
