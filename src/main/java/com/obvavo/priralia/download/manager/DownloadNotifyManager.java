/*
 * Posts and cancels download notifications and keeps an in-memory record of each download, keyed
 * by package name, holding its notification id, file name, path and last percent. The update
 * methods first record the task when a package name is given, then build a notification and post
 * it under the caller's id, so a later call with the same id replaces the earlier notification.
 * The clean methods cancel notifications and drop matching records, and queryProgressByPackageName
 * reads the last recorded percent back. Every notification uses one low-importance channel, which
 * is registered again on each build from Android O onward.
 */
package com.obvavo.priralia.download.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.download.bean.FileNoticeAttribute;
import com.obvavo.priralia.download.utils.MusicRomUtil;
import com.obvavo.priralia.manager.ForegroundManager;
import com.obvavo.priralia.utils.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DownloadNotifyManager {

    /**
     * Units are decimal, so 1,500,000 bytes divides to 1.5 and formatByte prints it as 1.50M.
     */
    private static final float GB = 1000 * 1000 * 1000;
    private static final float MB = 1000 * 1000;
    private static final float KB = 1000;

    private NotificationManager mNotificationManager;
    private volatile static DownloadNotifyManager mInstance = null;
    /**
     * A second download under the same package name replaces the first record.
     * cleanAllNotification sets this map to null, so every reader checks for null and the build
     * methods recreate it.
     */
    HashMap<String, FileNoticeAttribute> mNoticeTask = new HashMap<>();

    /**
     * Double-checked lazy singleton; because the field is volatile, threads that skip the lock
     * still see the instance written inside it.
     */
    public static DownloadNotifyManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadNotifyManager.class) {
                if (mInstance == null)
                    mInstance = new DownloadNotifyManager();
            }
        }
        return mInstance;
    }


    /**
     * @param notifyId 通知ID
     * @param percent  显示进度
     */
    public void updateDownloadProgress(final int notifyId, final int percent) {
        // With no package name nothing is recorded, and the text shows only the percent.
        this.updateDownloadProgress(notifyId, percent, null, null);
    }


    /**
     * @param notifyId    通知ID
     * @param percent     显示进度
     * @param packageName 文件包名
     * @param fileName    文件名
     */
    public void updateDownloadProgress(final int notifyId, final int percent, String packageName, String fileName) {
        // Zero sizes make the notification text fall back to "已下载N%" instead of a size readout.
        this.updateDownloadProgress(notifyId, percent, packageName, fileName, 0, 0);
    }

    /**
     * @param notifyId 通知ID
     * @param percent 显示进度
     * @param packageName 文件包名
     * @param fileName 文件名
     * @param downloadedSize 下载大小
     * @param fileSize  总文件大小
     */
    public void updateDownloadProgress(final int notifyId, final int percent, String packageName, String fileName, int downloadedSize, int fileSize) {
        try {
            // Failures while building or posting are printed and swallowed, so a failed update is
            // skipped and the exception never reaches the caller.
            getNotificationManager().notify(notifyId, buildProgressNotifyInstance(notifyId, percent, packageName, fileName, downloadedSize, fileSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildProgressNotifyInstance(int notifyId, int percent, String packageName, String fileName, int downloadedSize, int fileSize) {
        // Only calls with a package name are recorded. The record is rebuilt from scratch on each
        // call, so a file path stored earlier by a success record is not carried over.
        if (!TextUtils.isEmpty(packageName)) {
            if (mNoticeTask == null)
                mNoticeTask = new HashMap<>();
            FileNoticeAttribute mFileNoticeAttribute = new FileNoticeAttribute();
            mFileNoticeAttribute.setId(notifyId);
            mFileNoticeAttribute.setPackage_name(packageName);
            mFileNoticeAttribute.setFile_name(fileName);
            mFileNoticeAttribute.setProgress(percent);
            mNoticeTask.put(packageName, mFileNoticeAttribute);
        }
        Context context = App.getInstance().getApplicationContext();
        // Notification channels exist only from Android O; registering the same id again reuses
        // the existing channel rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("com.notice.channel", name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Tapping reopens the app. If a foreground activity is known and not finishing, its own
        // class is relaunched with launcher flags; otherwise the package's launch intent is used.
        // NEW_TASK is needed because the PendingIntent starts the activity from outside any
        // activity.
        Activity mTopActivity = ForegroundManager.getInstance().getTempActivity();
        PendingIntent mPendingIntent = null;
        if (mTopActivity != null && !mTopActivity.isFinishing()) {
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.setClass(mTopActivity, mTopActivity.getClass());
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
        } else {
            Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
        }

        String text = null;
        // When the total is known the text shows sizes, e.g. 512000 of 2048000 bytes gives
        // "已完成:512.00KB / 总大小:2.05M"; otherwise it shows the percent.
        if (fileSize > 0)
            text = parseProgress(downloadedSize, fileSize);
        else
            text = "已下载" + percent + "%";

        // Ongoing stops the user from swiping the notification away, and only-alert-once stops
        // repeated updates under the same id from alerting again.
        builder
                .setContentIntent(mPendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setContentTitle(String.format("正在下载：%s", AppUtils.subString(fileName, 8)))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true).setOnlyAlertOnce(true).setChannelId("com.notice.channel")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        builder.setOnlyAlertOnce(true);
        builder.setDefaults(8);
        // The bar uses a fixed 0 to 100 scale, so percent is expected in that range.
        builder.setProgress(100, percent, false);
        builder.setWhen(System.currentTimeMillis());
        // On MIUI the content intent is also used as the full-screen intent; on other systems the
        // full-screen intent is cleared.
        if (MusicRomUtil.getInstance().isMiui()) {
            builder.setFullScreenIntent(mPendingIntent, false);
        } else {
            builder.setFullScreenIntent(null, false);
        }
        return builder.build();
    }



    /**
     * Unlike the progress update, this call has no try/catch, so a failure while building or
     * posting reaches the caller.
     */
    public void updateDownloadSuccess(int notifyId, int percent, String packageName, String fileName, String filePath) {
        getNotificationManager().notify(notifyId, buildSuccessNotifyInstance(notifyId, packageName, fileName, percent, filePath));
    }

    private Notification buildSuccessNotifyInstance(int notifyId, String packageName, String fileName, int percent, String filePath) {
        // Stores the finished file's path along with the id and percent, replacing any progress
        // record for the same package.
        if (!TextUtils.isEmpty(packageName)) {
            if (mNoticeTask == null)
                mNoticeTask = new HashMap<>();
            FileNoticeAttribute mFileNoticeAttribute = new FileNoticeAttribute();
            mFileNoticeAttribute.setId(notifyId);
            mFileNoticeAttribute.setFile_path(filePath);
            mFileNoticeAttribute.setPackage_name(packageName);
            mFileNoticeAttribute.setFile_name(fileName);
            mFileNoticeAttribute.setProgress(percent);
            mNoticeTask.put(packageName, mFileNoticeAttribute);
        }

        Context context = App.getInstance().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("com.notice.channel", name, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent mPendingIntent = null;
        // With a file path, tapping opens the file for install; with an empty path the content
        // intent stays null, so tapping does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            File mOutFile = new File(filePath);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", mOutFile);
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                final String mineType = "application/vnd.android.package-archive";
                mIntent.setDataAndType(contentUri, mineType);
            } else {
                mIntent.setDataAndType(Uri.fromFile(mOutFile), ApkManager.getInstance().getMIMEType(mOutFile));
            }
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
        }
        // The success notification is also ongoing, so it stays until one of the clean methods
        // cancels it.
        builder
                .setContentIntent(mPendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setContentText("下载完成,点击安装")
                .setContentTitle(String.format("已完成：%s", AppUtils.subString(fileName, 10)))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true).setOnlyAlertOnce(true).setChannelId("com.notice.channel")
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(8);
        builder.setProgress(100, percent, false);
        builder.setWhen(System.currentTimeMillis());

        if (MusicRomUtil.getInstance().isMiui()) {
            builder.setFullScreenIntent(mPendingIntent, false);
        } else {
            builder.setFullScreenIntent(null, false);
        }
        return builder.build();
    }

    /**
     * The system service is looked up lazily; synchronization makes concurrent first calls resolve
     * it only once.
     */
    private synchronized NotificationManager getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }


    private String parseProgress(int finished, int total) {
        return String.format("已完成:%s / 总大小:%s", formatByte(finished), formatByte(total));
    }

    /**
     * Picks the largest unit whose quotient is at least 1 and formats it to two decimals. For
     * example, 2,500,000,000 gives "2.50GB", and 750 gives "750.0B" because the byte case appends
     * the raw float. Zero or negative input gives "0B".
     */
    private String formatByte(float bt) {
        if (bt <= 0)
            return "0B";
        String rel = "0.00";
        DecimalFormat format = new DecimalFormat(rel);
        float gb = bt / GB;
        if (gb >= 1) {
            return format.format(gb) + "GB";
        }

        float mb = bt / MB;
        if (mb >= 1) {
            return format.format(mb) + "M";
        }
        float kb = bt / KB;
        if (kb >= 1) {
            return format.format(kb) + "KB";
        }
        return bt + "B";
    }

    /**
     * Cancels the notification, then scans the records for this id and removes the match by its
     * package-name key. An id with no record only cancels the notification.
     */
    public void cleanNotificationById(int id) {
        getNotificationManager().cancel(id);
        if (mNoticeTask != null && mNoticeTask.size() > 0) {
            String packageName = null;
            for (Map.Entry<String, FileNoticeAttribute> entryEvent : mNoticeTask.entrySet()) {
                FileNoticeAttribute attribute_temp = entryEvent.getValue();
                if (attribute_temp != null && attribute_temp.getId() == id) {
                    packageName = attribute_temp.getPackage_name();
                    break;
                }
            }
            if (!TextUtils.isEmpty(packageName))
                mNoticeTask.remove(packageName);
        }
    }


    public void cleanNotificationByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;
        if (mNoticeTask != null && mNoticeTask.size() > 0) {
            FileNoticeAttribute attribute = mNoticeTask.get(packageName);
            // A record with id 0 is treated as having no notification and is left in place.
            if (attribute != null && attribute.getId() != 0) {
                cleanNotificationById(attribute.getId());
            }
        }
    }


    /**
     * Returns 0 when there is no record, including after cleanAllNotification, so 0 can also mean
     * unknown.
     */
    public int queryProgressByPackageName(String packageName) {
        if (mNoticeTask != null && mNoticeTask.size() > 0) {
            FileNoticeAttribute attribute = mNoticeTask.get(packageName);
            if (attribute != null)
                return attribute.getProgress();
        }
        return 0;
    }


    public void cleanAllNotification() {
        // cancelAll removes every notification this app has posted, not only download ones. The
        // record map is dropped until the next build recreates it.
        getNotificationManager().cancelAll();
        if (mNoticeTask != null) {
            mNoticeTask.clear();
            mNoticeTask = null;
        }
    }
}
