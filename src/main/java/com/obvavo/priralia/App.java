/*
 * Sets up process-wide state when the application starts and measures how long the app stays in
 * the background. onCreate publishes the singleton, opens the shared preferences store, hooks the
 * package manager, runs jump and ad initialization, and then registers itself for activity
 * lifecycle callbacks. The start and stop callbacks count the visible activities. The last stop
 * records a timestamp, and the next first start turns it into a background duration, which
 * getBackTimeMillis and getBackTimeSecond expose.
 */
package com.obvavo.priralia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obvavo.priralia.hook.AppHook;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.manager.JumpConstant;
import com.obvavo.priralia.utils.SharedPreferencesUtil;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    public static final boolean AUTO_REWARD = BuildConfig.DEBUG;

    private static App mInstance;

    public static App getInstance() {
        return mInstance;
    }

    // 已启动的Activity数量
    private long mStartCount;
    // 后台运行到前台显示时间，单位毫秒
    private long mBackTimeMillis;
    // 进入后台的时间记录
    private long mBackTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code run later in onCreate can reach the instance through
        // getInstance.
        mInstance = this;
        // Must run before initApp, because initUnionAds reads the privacy flag from this store.
        // The file name is the package name with getRootName appended.
        SharedPreferencesUtil.init(this, getPackageName() + getRootName(), MODE_MULTI_PROCESS);
        // hook系统包管理器
        AppHook.hookPms(getApplicationContext());
        initApp();
        registerActivityLifecycleCallbacks(this);
    }

    private void initApp() {
        // 跳转初始化
        JumpConstant.init();
        // 初始化联盟
        initUnionAds();
    }

    /**
     * 初始化联盟
     */
    private void initUnionAds() {
        // Ads start here only if the user agreed on an earlier launch. On a first launch the
        // splash screen starts them once the user agrees.
        boolean agreePrivacy = SharedPreferencesUtil.getInstance().getBoolean("privacy_agree", false);
        if (agreePrivacy) {
            AdCodeManager.getInstance().initAd();
        }
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public String getRootName() {
        return "aAnswer";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating any activity clears the last measured background duration.
        mBackTimeMillis = 0L;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts activities between start and stop. Only the change from 0 to 1 means the app came
        // back to the foreground.
        ++mStartCount;
        if (mStartCount == 1) {
            // Zero means the app has not yet gone to the background, so no duration is computed on
            // the first launch. Example: the last stop is at 10000 ms and the next start is at
            // 13500 ms, which gives 3500.
            if (mBackTime > 0L) {
                mBackTimeMillis = System.currentTimeMillis() - mBackTime;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --mStartCount;
        if (mStartCount == 0) {
            // The last visible activity has stopped, so the app is now in the background.
            mBackTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void resetBackTime() {
        // The next change from 0 to 1 measures from this moment, unless a later last stop
        // overwrites the timestamp.
        mBackTime = System.currentTimeMillis();
    }

    public long getBackTimeMillis() {
        return mBackTimeMillis;
    }

    public long getBackTimeSecond() {
        if (mBackTimeMillis > 0L) {
            try {
                // Integer division truncates, so 3500 ms gives 3 and anything under 1000 ms gives
                // 0.
                return mBackTimeMillis / 1000;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }
}
