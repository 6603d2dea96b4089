/*
 * Downloads one image from a URL into a directory, by default the image cache, and registers the
 * file with the media scanner. Callers chain attachActivity, and optionally setOutPutPath, on the
 * shared instance and then call start with the URL. An ImageDownloadTask does the transfer, and
 * its callbacks drive a blocking progress dialog and toasts. After every run, whether skipped,
 * finished or failed, onReset clears the activity, path and URL, so each new download must attach
 * an activity again.
 */
package com.obvavo.priralia.download.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obvavo.priralia.download.model.ImageDownloadTask;
import com.obvavo.priralia.download.model.MediaScanner;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.LoadingProgressDialog;

import java.io.File;

public class FileDownloadComposrTask {
    private LoadingProgressDialog mProgressView;
    private static FileDownloadComposrTask mInstance;
    private Activity mContext;
    /**
     * This is evaluated once, when the singleton is created; later runs get the same directory
     * back through the empty-path fallback in start().
     */
    private String mOutPath = AppManager.getInstance().getImageCacheDir();
    private String mFileNetPath;

    public static FileDownloadComposrTask getInstance() {
        // Taking the lock on every call, rather than double-checking, keeps lazy creation
        // consistent without a volatile field.
        synchronized (FileDownloadComposrTask.class) {
            if (mInstance == null)
                mInstance = new FileDownloadComposrTask();
        }
        return mInstance;
    }

    public FileDownloadComposrTask attachActivity(Activity act) {
        mContext = act;
        return mInstance;
    }

    public FileDownloadComposrTask setOutPutPath(String outputPath) {
        mOutPath = outputPath;
        return mInstance;
    }

    public void start(String mFile_net_path) {
        mFileNetPath = mFile_net_path;
        // The activity is needed for the dialog and for running the finish callback on the UI
        // thread; without one this throws instead of starting.
        if (mContext == null || !(mContext instanceof Activity)) {
            throw new IllegalStateException("Error!mContext isEmpty or You must preset so Activity Context!");
        }
        start();
    }

    public void start() {
        // After onReset the path is null, so a run with no path set falls back to the image cache
        // directory.
        if (TextUtils.isEmpty(mOutPath))
            mOutPath = AppManager.getInstance().getImageCacheDir();
        File mDirFile = new File(mOutPath);
        if (!mDirFile.exists())
            mDirFile.mkdirs();
        createDownload();
    }

    private void createDownload() {
        File mDownloadImageFile = new File(mOutPath, AppUtils.getImageName(mFileNetPath));
        // A file with the same derived name counts as already saved, so no request is made.
        if (mDownloadImageFile.exists() && mDownloadImageFile.isFile()) {
            ToastUtils.showToast("已保存至相册");
            onReset();
        } else {
            startDownloadTask();
        }
    }

    private void startDownloadTask() {
        ImageDownloadTask mDownloadTask = new ImageDownloadTask(mOutPath, new ImageDownloadTask.OnDownloadListener() {
            @Override
            public void downloadStart() {
                showDownloadTips("文件下载中...");
            }

            @Override
            public void downloadFinlish(final File file) {
                clodeDownloadProgress();

                if (mContext != null) {
                    // The toast and media scan are posted to the activity's UI thread, whichever
                    // thread calls downloadFinlish.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("已保存至相册");
                            try {
                                MediaScanner media = new MediaScanner(mContext);
                                String[] filePaths = new String[]{file.getAbsolutePath()};
                                // The MIME type follows the downloaded file's extension.
                                String[] fileTypes = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        MimeTypeMap.getFileExtensionFromUrl(file.getName()))};
                                media.scanFiles(filePaths, fileTypes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                onReset();
            }

            @Override
            public void downloadError(String msg) {
                clodeDownloadProgress();
                ToastUtils.showToast(msg);
                onReset();
            }
        });
        mDownloadTask.execute(mFileNetPath);
    }

    private void showDownloadTips(String text) {
        if (mContext != null) {
            // The dialog cannot be dismissed by the user, so only the finish, error or reset paths
            // close it.
            if (mProgressView == null) {
                mProgressView = new LoadingProgressDialog(mContext);
                mProgressView.setCancelable(false);
                mProgressView.setCanceledOnTouchOutside(false);
            }
            mProgressView.setMessage(text);
            if (!mProgressView.isShowing()) {
                mProgressView.show();
            }
        }
    }

    private void clodeDownloadProgress() {
        // The reference is dropped only when the dialog was showing; onReset clears it in every
        // case.
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }


    /**
     * Clears per-download state so the shared instance does not keep holding the activity after
     * the download ends.
     */
    private void onReset() {
        mContext = null;
        mOutPath = null;
        mFileNetPath = null;
        if (mProgressView != null) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }
}
