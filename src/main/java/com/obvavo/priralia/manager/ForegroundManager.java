/*
 * Tracks activities through the application's lifecycle callbacks, which init registers only once;
 * until init runs, both getters return null. mRunActivity follows resume and pause, so it holds a
 * screen only while one is in front. mTempActivity follows create and resume, and it is cleared
 * only when that same activity is destroyed.
 */
package com.obvavo.priralia.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the app's screens as they come and go: the one in front, and the last one opened.
 */
public class ForegroundManager implements Application.ActivityLifecycleCallbacks {
    private static final ForegroundManager INSTANCE = new ForegroundManager();
    /**
     * Guards init so that repeated calls don't register this object twice, which would deliver
     * every lifecycle event twice.
     */
    private boolean mInitialized;
    private Activity mRunActivity;
    private Activity mTempActivity;

    public static ForegroundManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (!mInitialized) {
            mInitialized = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The screen in front, or null while none is. */
    public Activity getRunActivity() {
        return mRunActivity;
    }

    /** The last screen opened that is still alive. */
    public Activity getTempActivity() {
        return mTempActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mTempActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mRunActivity = activity;
        mTempActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only if the paused screen is the stored one, so a pause arriving after
        // another screen has resumed leaves the front screen in place.
        if (mRunActivity == activity) {
            mRunActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Same guard for destruction: a newer screen set by create or resume is kept when an older
        // one is destroyed.
        if (mTempActivity == activity) {
            mTempActivity = null;
        }
    }
}
