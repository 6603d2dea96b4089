/*
 * Starts ApkDownloadService and binds to it, keeping the returned binder for later calls, and
 * tears the connection down on request. initialize must run first. unInitialize unbinds, can also
 * shut down the downloads and the service, and then resets the singleton so the next getInstance
 * builds a fresh manager.
 */
package com.obvavo.priralia.download.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvavo.priralia.download.presenter.ApkDownloadPresenter;
import com.obvavo.priralia.download.service.ApkDownloadBinder;
import com.obvavo.priralia.download.service.ApkDownloadService;

public class DownloadServiceManager implements ApkDownloadPresenter {
    private ApkDownloadServiceConnection mConnection;
    private ApkDownloadBinder mBinder;
    private volatile static DownloadServiceManager mInstance;

    public static DownloadServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadServiceManager.class) {
                if (mInstance == null)
                    mInstance = new DownloadServiceManager();
            }
        }
        return mInstance;
    }

    public void initialize(Context appContext) {
        if (appContext == null) {
            return;
        }
        mConnection = new ApkDownloadServiceConnection();
        try {
            Intent mIntent = new Intent(appContext, ApkDownloadService.class);
            // Starting the service before binding keeps it running after unbind, until stopService
            // runs on the destroy path.
            appContext.startService(mIntent);
            appContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unInitialize(Context appContext) {
        unInitialize(appContext, false);
    }

    public void unInitialize(Context appContext, boolean destroy) {
        unBindService(appContext, destroy);
        mConnection = null;
        mBinder = null;
        // Once the singleton is cleared, later callers get a new, unbound manager and must call
        // initialize again.
        mInstance = null;
    }

    private void unBindService(Context appContext, boolean destroy) {
        try {
            if (mConnection != null)
                appContext.unbindService(mConnection);
            if (destroy) {
                // destroy must run before stopService, while the binder reference is still held.
                destroy();
                appContext.stopService(new Intent(appContext, ApkDownloadService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // pingBinder confirms the service's process is still alive before the call goes into it.
        if (mBinder != null && mBinder.pingBinder()) {
            mBinder.destroy();
        }
    }

    private class ApkDownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type is ignored, which leaves mBinder null so destroy does nothing.
            if (service != null && service instanceof ApkDownloadBinder) {
                mBinder = (ApkDownloadBinder) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
