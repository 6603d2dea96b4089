/*
 * The binder that ApkDownloadService returns from onBind. Calling destroy asks the service to stop
 * itself.
 */
package com.obvavo.priralia.download.service;

import android.os.Binder;

import com.obvavo.priralia.download.presenter.ApkDownloadPresenter;

/**
 * The handle on ApkDownloadService that DownloadServiceManager keeps; destroy stops the service.
 */
public class ApkDownloadBinder extends Binder implements ApkDownloadPresenter {
    private final ApkDownloadService mService;

    public ApkDownloadBinder(ApkDownloadService service) {
        mService = service;
    }

    @Override
    public void destroy() {
        // stopSelf ends the started state; Android destroys the service only once no client is
        // still bound.
        mService.stopSelf();
    }
}
