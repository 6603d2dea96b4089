/*
 * Downloads one APK at a time, started either by a bound client calling startDownload or by a
 * start intent carrying "downloadurl". download cancels any running call, marks
 * VersionCheckManager busy, and streams the body on a new thread into a ".temp" file that is
 * renamed to the APK name when complete. Every outcome goes through report, which clears the busy
 * flag on an end state and posts the callback to the main thread. The listener is read when each
 * post runs, so a screen that sets it mid-download receives only the later steps.
 */
package com.obvavo.priralia.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obvavo.priralia.download.listener.DownloadListener;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.user.manager.VersionCheckManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update's APK to the download folder's Apk/ (VersionCheckManager knows while it
 * runs), reporting progress to the listener
 * that the update screen sets. Started with "downloadurl" (and "isWifiAuto") it downloads in the
 * background, and an automatic download opens the update screen when it is done.
 */
public class DownloadService extends Service {
    /**
     * One client is shared by every download of this service, with default settings and no
     * interceptors.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * report posts through this so the listener and the update screen are only touched on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final DownloadBinder mBinder = new DownloadBinder();
    private DownloadListener mListener;
    /**
     * Replaced by each download after the previous call is cancelled, so cancelDownload always
     * acts on the latest one.
     */
    private Call mCall;

    public class DownloadBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * Downloads started through the binder pass isWifiAuto false, so they never open the
         * update screen themselves.
         */
        public void startDownload(String url) {
            download(url, false);
        }

        /**
         * Cancelling makes execute or the read loop throw. Because call.isCanceled() is then true,
         * the worker reports -3.
         */
        public void cancelDownload() {
            if (mCall != null) {
                mCall.cancel();
            }
        }
    }

    public void setCallDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent that is null or lacks the url extra leaves the service idle.
        if (intent != null && intent.getStringExtra("downloadurl") != null) {
            download(intent.getStringExtra("downloadurl"), intent.getBooleanExtra("isWifiAuto", false));
        }
        return START_NOT_STICKY;
    }

    /**
     * Synchronized so two starts cannot interleave cancelling and replacing mCall. The network
     * work itself runs outside the lock on its own thread.
     */
    private synchronized void download(String url, final boolean isWifiAuto) {
        // Starting a new download cancels the old one, and the old thread then reports a cancel.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
        // Both paths are fixed before the thread starts, so the APK name is the one
        // VersionCheckManager gives at this moment.
        final File dir = new File(AppManager.getInstance().getDownloadCacheDir(), "Apk");
        final File apk = new File(dir, VersionCheckManager.getInstance().getAPK_NAME());
        final Call call = mClient.newCall(new Request.Builder().url(url).build());
        mCall = call;
        // Set before the thread starts; report clears it on every end state.
        VersionCheckManager.getInstance().setDownloadAPK(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the folder can neither be found nor made, the code is -1, which the listener
                // hears as onNoPermission.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    report(-1, 0);
                    return;
                }
                File temp = new File(dir, apk.getName() + ".temp");
                // try-with-resources closes the response, and with it the connection, on every
                // path.
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        // Turning a non-2xx status into an exception sends it down the same
                        // failure path: the temp file is deleted and -2 is reported.
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length. total is then not above
                    // 0, so progress stays 0 until the end.
                    long total = response.body().contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // With total 1,000,000 and done 505,000 this gives 50. The cap at 99
                            // keeps 100 for the moment the file is in place, so no listener sees
                            // 100 before onSuccess.
                            int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                            // Only changed values are reported, so at most about a hundred posts
                            // reach the main thread however small the reads are.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                report(percent, total);
                            }
                        }
                    }
                    // Only a complete file gets the APK name, and a failed rename fails the whole
                    // download.
                    if (!temp.renameTo(apk)) {
                        throw new java.io.IOException("cannot keep " + apk);
                    }
                    // Sent after the rename, so onSuccess means the APK is at its final path.
                    report(100, total);
                    // Only automatic downloads open the update screen. That call is posted to the
                    // main thread because it shows UI.
                    if (isWifiAuto) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VersionCheckManager.getInstance().startUpdateDialog(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Removes the partial temp file before reporting.
                    temp.delete();
                    // isCanceled separates a cancel (-3), whether by the user or by a newer
                    // download, from a network or disk error (-2).
                    report(call.isCanceled() ? -3 : -2, 0);
                }
            }
        }).start();
    }

    /**
     * Hands a step to the listener on the main thread: 0-99 progress, 100 done, -1 no permission,
     * -2 failed, -3 cancelled; any but progress ends the download.
     */
    private void report(final int progress, final long total) {
        // Progress steps leave the busy flag set. 100 and the negative codes clear it right away
        // on the calling thread, before the post runs.
        if (progress < 0 || progress == 100) {
            VersionCheckManager.getInstance().setDownloadAPK(false);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so a listener cleared after this check cannot cause a
                // call on null.
                DownloadListener listener = mListener;
                if (listener == null) {
                    return;
                }
                // 100 is delivered as a final onProgress followed by onSuccess, in that order.
                if (progress == 100) {
                    listener.onProgress(100, total);
                    listener.onSuccess();
                } else if (progress >= 0) {
                    listener.onProgress(progress, total);
                } else if (progress == -1) {
                    listener.onNoPermission();
                } else if (progress == -2) {
                    listener.onFiled();
                } else {
                    // Any other negative value lands here; download only reports -3 besides -1 and
                    // -2.
                    listener.inCanceled();
                }
            }
        });
    }
}
