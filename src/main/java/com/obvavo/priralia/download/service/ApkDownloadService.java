/*
 * Does no work of its own. It exists only as a service and hands the same binder to every client
 * that binds.
 */
package com.obvavo.priralia.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive while FileDownloadManager downloads (DownloadServiceManager
 * starts and binds it).
 */
public class ApkDownloadService extends Service {
    private final ApkDownloadBinder mBinder = new ApkDownloadBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing the
        // process.
        return START_NOT_STICKY;
    }
}
