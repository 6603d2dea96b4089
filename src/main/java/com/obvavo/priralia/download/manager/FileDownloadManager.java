/*
 * Runs APK downloads through the FileDownloader library and fans each task's events out to
 * registered FileDownloadListener callbacks. A singleton holds the shared state: the output
 * directory, the listener list, a url-to-task-id map and the time of the last install hand-off.
 * init must run once from the Application before startDownload, which builds a DownloadTask. That
 * task creates the library task, records its id in the map and removes the entry again on
 * completion, pause or final error. A finished file goes to every listener, or to
 * ApkManager.installAPK when no listener is registered.
 */
package com.obvavo.priralia.download.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.obvavo.priralia.App;
import com.obvavo.priralia.download.listener.FileDownloadListener;
import com.obvavo.priralia.download.utils.FileUtils;
import com.obvavo.priralia.download.utils.ZipUtil;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.ForegroundManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadManager {
    private static volatile FileDownloadManager mInstance = null;
    /**
     * Set once when the class loads, so AppManager must already answer getDownloadCacheDir by
     * then; startDownload overwrites it on every call.
     */
    private static String mOutPutPath =
            AppManager.getInstance().getDownloadCacheDir();
    /**
     * Callbacks are invoked in registration order, and nothing stops the same listener being added
     * twice, in which case it receives every event twice.
     */
    List<FileDownloadListener> mListeners = new ArrayList<>();
    // Written from FileDownloader's worker thread as well as the main thread.
    Map<String, Integer> mDownloadTask = new ConcurrentHashMap<>();
    /**
     * Counted per DownloadTask: with the post-increment test in error, counts 0, 1 and 2 restart
     * the download and the fourth timeout is reported.
     */
    private static final int MAX_TIMEOUT_RESTARTS = 3;
    //1秒内，重复安装的问题
    private long LAST_INSTALL_TIME = 0;
    /**
     * Bound to the main looper so posted Runnables run on the UI thread whatever thread the
     * download callback came from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        // onDestroy sets the handler to null, so a completion after that gets a fresh main-thread
        // handler here instead of failing.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 单例模式，在整个工程里面就只有一个实例
     *
     * @return
     */
    public static FileDownloadManager getInstance() {
        // Double-checked locking; the volatile field keeps a second thread from seeing a
        // half-built instance before the lock is taken.
        if (mInstance == null) {
            synchronized (FileDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new FileDownloadManager();
                }
            }
        }
        return mInstance;
    }

    private FileDownloadManager() {
    }

    /**
     * 下载初始化，在Application里面初始化
     *
     * @param application
     * @return
     */
    public FileDownloadManager init(Application application) {
        // ForegroundManager and DownloadServiceManager are set up before the library, so they are
        // ready before any download can start.
        ForegroundManager.getInstance().init(application);
        DownloadServiceManager.getInstance().initialize(application.getApplicationContext());
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {
                    @Override
                    public int determineConnectionCount(int downloadId, String url,
                                                        String path, long totalBytes) {
                        // Each task uses three connections whatever its url or size, including a
                        // totalBytes that is still unknown.
                        return 3;
                    }
                })
                .commit();
        // Returns the singleton field rather than this; both are the same object whenever init is
        // reached through getInstance.
        return mInstance;
    }

    /**
     * 设置下载的绝对路经
     *
     * @param absoluteFilePath
     * @return
     */
    public FileDownloadManager setCacheDirectory(String absoluteFilePath) {
        // Lasts only until the next startDownload, which resets the directory from AppManager.
        mOutPutPath = absoluteFilePath;
        return mInstance;
    }

    /**
     * 是否在下载当中
     *
     * @param url
     * @return
     */
    public boolean isDownload(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only a nonzero id counts: start stores whatever task.start returned, so a url that got
        // id 0 is reported as not downloading.
        if (mDownloadTask != null && mDownloadTask.size() > 0) {
            Integer taskId = mDownloadTask.get(url);
            if (taskId != null && taskId != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 安装包文件是否已经存在
     *
     * @param url
     * @return
     */
    public boolean existApkFile(String url) {
        File file = getApkAbsolutePath(url);
        // A file that exists but whose package archive cannot be read, or whose versionCode is 0,
        // counts as absent.
        return file.isFile() && file.exists() && getAPKPathVerstion(App.getInstance()
                .getApplicationContext(), file.getAbsoluteFile()) > 0;
    }

    /**
     * 判断是否存在临时文件
     *
     * @param url
     * @return
     */
    public boolean existTempApkFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The partial file is looked up as the ApkManager file name plus ".temp" in the current
        // output directory, next to the finished file.
        StringBuffer sb = new StringBuffer(ApkManager.getInstance().getFileName(url));
        sb.append(".temp");

        File file = new File(mOutPutPath, sb.toString());
        return file.exists() && file.isFile();
    }

    //根据URl拼装安装包的绝对路经
    private File getApkAbsolutePath(String url) {
        String fileName = ApkManager.getInstance().getFileName(url);
        File file = new File(mOutPutPath, fileName);
        return file;
    }

    /**
     * 根据url获取安装包所在绝对路经
     *
     * @param url
     * @return
     */
    public String getApkFilePathToUrl(String url) {
        return getApkAbsolutePath(url).getAbsolutePath();
    }

    /**
     * 获安装包取版本
     *
     * @param context
     * @param file
     * @return
     */
    public int getAPKPathVerstion(Context context, File file) {
        // Stays 0 when the file is missing, is rejected by ZipUtil.isArchiveFile, or
        // getPackageArchiveInfo returns null, so callers read 0 as "no usable APK".
        int newVersion = 0;
        if (file.exists() && ZipUtil.getInstance().isArchiveFile(file)) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file
                    .getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                newVersion = info.versionCode;
            }
        }
        return newVersion;
    }

    /**
     * 添加下载回调
     *
     * @param callback
     */
    public void addDownloadListener(FileDownloadListener callback) {
        // Recreates the list if it is null, so registration never fails on a missing list.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(callback);
    }

    /**
     * 删除下载回调
     *
     * @param callback
     */
    public void removeDownloadListener(FileDownloadListener callback) {
        // remove takes out only the first matching entry, so a listener added twice stays
        // registered once.
        if (mListeners != null && mListeners.size() > 0) {
            mListeners.remove(callback);
        }
    }

    /**
     * 开始下载
     *
     * @param url
     */
    public void startDownload(String url) {
        // No package name means that on completion the notification for the task id is cleared
        // instead of updated to success.
        startDownload(url, null, null, false);
    }

    /**
     * 开始下载
     *
     * @param url
     */
    public void startDownload(String url, String packageName, String taskName, boolean noticeEnable) {
        if (TextUtils.isEmpty(url)) {
            // An empty url is reported to every listener with task id 0 and never reaches
            // FileDownloader.
            if (mListeners != null) {
                for (FileDownloadListener callback : mListeners) {
                    callback.onError(0, url, "请检查下载地址");
                }
            }
            return;
        }
        // Re-reading the cache directory here means a path set earlier through setCacheDirectory
        // does not survive into the download.
        setCacheDirectory(AppManager.getInstance().getDownloadCacheDir());
        // A new DownloadTask per call, so its timeout restart count and mTempUrl start fresh for
        // each request.
        DownloadTask task = new DownloadTask(packageName, taskName);
        task.start(url, noticeEnable);
    }

    /**
     * 获取文件下载保存的绝对路经
     *
     * @param path 文件存放目录
     * @param url  文件URL
     * @return 绝对路径
     */
    private String getFileAbsolutePath(String path, String url) {
        // With an empty directory or url the directory is returned unchanged, which may itself be
        // null or empty.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
            String fileName = ApkManager.getInstance().getFileName(url);
            return path + File.separator + fileName;
        }
        return path;
    }


    /**
     * 删除 apk文件
     *
     * @param url
     */
    public void removeDownloadCache(String url) {
        try {
            // Deletes only the finished file; the ".temp" partial checked by existTempApkFile is
            // left in place.
            String fileName = ApkManager.getInstance().getFileName(url);
            File file = new File(mOutPutPath, fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //从下载任务中移除
    private void removeDownloadTaskByUrl(String url) {
        if (mDownloadTask != null && mDownloadTask.size() > 0) {
            mDownloadTask.remove(url);
        }
    }

    /**
     * 重设下载模式
     */
    public void resetDownloadModel() {
        // Pauses every task first so no download keeps writing into the directory being deleted.
        stop();
        try {
            // The deletion uses the directory from AppManager, which may differ from mOutPutPath
            // if setCacheDirectory was called since the last startDownload.
            String dir = AppManager.getInstance().getDownloadCacheDir();
            FileUtils.getInstance().deleteAllFiles(new File(dir));
        } catch (Throwable e) {
            // If deleteAllFiles throws, the trace is printed and the method still goes on to
            // delete the library temp path and the output directory itself.
            try {
                e.printStackTrace();
            } catch (Throwable t) {
                try {
                    if (!TextUtils.isEmpty(mOutPutPath)) {
                        new File(FileDownloadUtils.getTempPath(mOutPutPath)).delete();
                        new File(mOutPutPath).delete();
                    }
                } catch (Throwable ex) {
                    try {
                        ex.printStackTrace();
                    } catch (Throwable error) {
                        if (mDownloadTask != null) {
                            mDownloadTask.clear();
                        }
                        FileDownloader.getImpl().clearAllTaskData();
                        throw error;
                    }
                    if (mDownloadTask != null) {
                        mDownloadTask.clear();
                    }
                    FileDownloader.getImpl().clearAllTaskData();
                    throw t;
                }
                if (mDownloadTask != null) {
                    mDownloadTask.clear();
                }
                FileDownloader.getImpl().clearAllTaskData();
                throw t;
            }
            // Whichever branch runs below, the url map is cleared and clearAllTaskData is called
            // before returning, so the manager and the library hold no task records afterwards.
            try {
                if (!TextUtils.isEmpty(mOutPutPath)) {
                    new File(FileDownloadUtils.getTempPath(mOutPutPath)).delete();
                    new File(mOutPutPath).delete();
                }
            } catch (Throwable ex) {
                try {
                    ex.printStackTrace();
                } catch (Throwable error) {
                    if (mDownloadTask != null) {
                        mDownloadTask.clear();
                    }
                    FileDownloader.getImpl().clearAllTaskData();
                    throw error;
                }
                if (mDownloadTask != null) {
                    mDownloadTask.clear();
                }
                FileDownloader.getImpl().clearAllTaskData();
                return;
            }
            if (mDownloadTask != null) {
                mDownloadTask.clear();
            }
            FileDownloader.getImpl().clearAllTaskData();
            return;
        }

        // The normal path: after the directory contents are deleted, the temp path and the
        // now-empty directory are removed before the records are cleared.
        try {
            if (!TextUtils.isEmpty(mOutPutPath)) {
                new File(FileDownloadUtils.getTempPath(mOutPutPath)).delete();
                new File(mOutPutPath).delete();
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable error) {
                if (mDownloadTask != null) {
                    mDownloadTask.clear();
                }
                FileDownloader.getImpl().clearAllTaskData();
                throw error;
            }
            if (mDownloadTask != null) {
                mDownloadTask.clear();
            }
            FileDownloader.getImpl().clearAllTaskData();
            return;
        }
        if (mDownloadTask != null) {
            mDownloadTask.clear();
        }
        FileDownloader.getImpl().clearAllTaskData();

    }


    /**
     * 暂停下载
     *
     * @param url
     */
    public void pause(String url) {
        try {
            if (!TextUtils.isEmpty(url) && mDownloadTask != null && mDownloadTask.size() > 0) {
                Integer taskId = mDownloadTask.get(url);
                // pause removes the map entry here, and the paused callback removes it again;
                // removing an absent key has no effect.
                if (taskId != null && taskId != 0) {
                    FileDownloader.getImpl().pause(taskId);
                    mDownloadTask.remove(url);
                }
            }
        } catch (RuntimeException t) {
            t.printStackTrace();
        }
    }

    public void pauseAll() {
        // Library tasks are paused before the map is cleared, so isDownload reports false for
        // every url afterwards.
        FileDownloader.getImpl().pauseAll();
        if (mDownloadTask != null) {
            mDownloadTask.clear();
        }
    }

    public void stop() {
        pauseAll();
    }

    /**
     * 生命周期结束
     */
    public void onDestroy() {
        // After stop and the second pauseAll, pending Runnables such as a queued onSuccess
        // delivery are dropped with the handler.
        stop();
        FileDownloader.getImpl().pauseAll();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeMessages(0);
            mHandler = null;
        }
    }

    /**
     * Holds the per-download options (package name, title, notification switch) and the timeout
     * restart count that the library callbacks read.
     */
    private class DownloadTask {
        private String packageName;
        private String taskName;
        private String mTempUrl;
        private boolean mEnable;
        /**
         * Not reset on restart, so the limit spans all restarts of one DownloadTask.
         */
        private int mTimeoutRestarts;

        public DownloadTask() {
        }

        public DownloadTask(String packageName, String title) {
            this.packageName = packageName;
            this.taskName = title;
        }

        public void enableNotice(boolean enable) {
            mEnable = enable;
        }

        public void start(String url) {
            start(url, false);
        }

        /**
         * Builds the library task for the url, writes its id to mDownloadTask and tells listeners
         * the connection began; error may call this again on the same object.
         */
        public void start(final String url, boolean enable) {
            enableNotice(enable);
            // The false flag makes the path a file path, so the download is written straight to
            // the ApkManager file name inside mOutPutPath.
            BaseDownloadTask task = FileDownloader.getImpl().create(url)
                    .setPath(getFileAbsolutePath(mOutPutPath, url), false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Example: 512 of 2048 bytes gives 25; a negative total such as -1
                            // gives a negative value, which the next check raises to 0.
                            int progress = (int) (((float) soFarBytes / totalBytes) * 100);
                            if (progress < 0) {
                                progress = 0;
                            }
                            // Notifications follow mEnable, but listeners are told of every
                            // pending event regardless.
                            if (mEnable) {
                                DownloadNotifyManager.getInstance().updateDownloadProgress(task
                                        .getId(), progress, packageName, taskName, soFarBytes,
                                        totalBytes);
                            }
                            if (mListeners != null) {
                                for (FileDownloadListener callback : mListeners) {
                                    callback.onStart(task.getId(), task.getUrl(), soFarBytes, totalBytes);
                                }
                            }
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Same percentage as in pending; at most 300 progress callbacks per
                            // task, each at least 400 ms apart for speed updates, as configured
                            // below.
                            int progress = (int) (((float) soFarBytes / totalBytes) * 100);
                            if (progress < 0) {
                                progress = 0;
                            }
                            if (mEnable) {
                                DownloadNotifyManager.getInstance().updateDownloadProgress(task
                                        .getId(), progress, packageName, taskName,
                                        soFarBytes, totalBytes);
                            }
                            if (mListeners != null) {
                                for (FileDownloadListener callback : mListeners) {
                                    callback.onProgress(task.getId(), task.getUrl(), soFarBytes, totalBytes);
                                }
                            }
                        }

                        @Override
                        protected void blockComplete(final BaseDownloadTask task) {
                            // The map entry is removed before listeners run, so isDownload is
                            // already false when onSuccess is delivered.
                            removeDownloadTaskByUrl(task.getUrl());
                            final String filePath = task.getPath();
                            // Without a package name the notification for this task id is cleared
                            // even when mEnable is false.
                            if (!TextUtils.isEmpty(packageName)) {
                                if (mEnable) {
                                    DownloadNotifyManager.getInstance().updateDownloadSuccess(task
                                            .getId(), 100, packageName, taskName, filePath);
                                }
                            } else {
                                DownloadNotifyManager.getInstance().cleanNotificationById(task.getId());
                            }
                            long now_time = System.currentTimeMillis();
                            long totalTime = now_time - LAST_INSTALL_TIME;
                            // blockComplete and completed both run for one task; whichever comes
                            // second within 1000 ms for the same url returns here. Example:
                            // blockComplete at 5000 ms sets the time and url, completed at 5040 ms
                            // gives 40 < 1000 and returns, so onSuccess or installAPK happens
                            // once.
                            if (totalTime < 1000 && task.getUrl().equals(mTempUrl)) {
                                LAST_INSTALL_TIME = now_time;
                                mTempUrl = task.getUrl();
                                return;
                            }

                            LAST_INSTALL_TIME = now_time;
                            mTempUrl = task.getUrl();
                            // Listener delivery or the install is posted to the main-thread
                            // handler instead of running on the calling thread.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListeners != null && mListeners.size() > 0) {
                                        for (FileDownloadListener callback : mListeners) {
                                            callback.onSuccess(new File(filePath), task.getUrl());
                                        }

                                    } else {
                                        // With no listener registered the manager starts the
                                        // install itself with the downloaded file.
                                        ApkManager.getInstance().installAPK(App.getInstance()
                                                .getApplicationContext(), new File(filePath));
                                    }
                                }
                            });
                        }
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            removeDownloadTaskByUrl(task.getUrl());
                            final String filePath = task.getPath();
                            if (!TextUtils.isEmpty(packageName)) {
                                if (mEnable) {
                                    DownloadNotifyManager.getInstance().updateDownloadSuccess(task
                                            .getId(), 100, packageName, taskName, filePath);
                                }
                            } else {
                                DownloadNotifyManager.getInstance().cleanNotificationById(task.getId());
                            }
                            // The notification update above runs before this check, so it happens
                            // in both callbacks even when the success delivery is skipped.
                            long now_time = System.currentTimeMillis();
                            long totalTime = now_time - LAST_INSTALL_TIME;
                            if (totalTime < 1000 && task.getUrl().equals(mTempUrl)) {
                                LAST_INSTALL_TIME = now_time;
                                mTempUrl = task.getUrl();
                                return;
                            }

                            LAST_INSTALL_TIME = now_time;
                            mTempUrl = task.getUrl();
                            // Unlike blockComplete, listeners are called directly on the thread
                            // that delivered completed.
                            if (mListeners != null && mListeners.size() > 0) {
                                for (FileDownloadListener callback : mListeners) {
                                    callback.onSuccess(new File(filePath), task.getUrl());
                                }
                            } else {
                                ApkManager.getInstance().installAPK(App.getInstance().getApplicationContext
                                        (), new File(filePath));
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Clears the notification whatever mEnable is, then reports only the
                            // url to listeners.
                            removeDownloadTaskByUrl(task.getUrl());
                            DownloadNotifyManager.getInstance().cleanNotificationById(task.getId());

                            if (mListeners != null) {
                                for (FileDownloadListener callback : mListeners) {
                                    callback.onPause(task.getUrl());
                                }
                            }
                        }

                        @Override
                        protected void error(final BaseDownloadTask task, Throwable e) {

                            // A timeout restarts the download a few times, then is reported as an error.
                            if ("timeout".equals(e.getLocalizedMessage()) && mTimeoutRestarts++ < MAX_TIMEOUT_RESTARTS) {
                                // A restart builds a new library task and overwrites the url's id
                                // in mDownloadTask; the captured enable flag keeps the same
                                // notification setting.
                                DownloadTask.this.start(task.getUrl(), enable);
                            } else {
                                // Any other error, or a timeout after three restarts, ends
                                // tracking and passes the message to every listener with the task
                                // id.
                                removeDownloadTaskByUrl(task.getUrl());
                                DownloadNotifyManager.getInstance().cleanNotificationById(task.getId());

                                if (mListeners != null) {
                                    for (FileDownloadListener callback : mListeners) {
                                        callback.onError(task.getId(), task.getUrl(), e.getLocalizedMessage());
                                    }
                                }
                            }
                        }


                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    });
            // The library's own retries come first; a timeout reaches error only after they are
            // used up.
            task.setAutoRetryTimes(5);
            int taskId = task.start();
            if (mDownloadTask == null) {
                mDownloadTask = new ConcurrentHashMap<>();
            }
            // Stored even when the id is 0; isDownload and pause then ignore the entry.
            mDownloadTask.put(url, taskId);
            // onConnection is sent only when the library returned a nonzero id.
            if (taskId != 0 && mListeners != null) {
                for (FileDownloadListener callback : mListeners) {
                    callback.onConnection(url);
                }
            }
        }

    }
}
