/*
 * Turns server update info into one of two actions: start DownloadService to fetch the APK in the
 * background, or open VersionUpdateActivity and tell it whether a valid APK is already cached. The
 * cached APK is one fixed file under the download cache's Apk folder. canDirectlyInstallAPK checks
 * that file against the expected package and version and deletes it on a mismatch. installAPK and
 * openFile later hand the same file to the system installer. The singleton keeps the last version
 * info and the hasNewVersion and isDownloading flags between calls.
 */
package com.obvavo.priralia.user.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obvavo.priralia.App;
import com.obvavo.priralia.download.service.DownloadService;
import com.obvavo.priralia.index.bean.UpdataApkInfo;
import com.obvavo.priralia.index.model.VersionCheckData;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.ForegroundManager;
import com.obvavo.priralia.user.ui.VersionUpdateActivity;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.priralia.utils.ToastUtils;

import java.io.File;

public class VersionCheckManager {

    /**
     * Every helper builds the same path from the cache folder plus this name, so all of them act
     * on a single file.
     */
    private String APK_NAME = "/youApp.apk";
    private static VersionCheckManager manager;
    /**
     * Set before DownloadService starts. This class clears it only when starting the service
     * throws, so later wifiAutoUpdate calls skip starting another download while it stays true.
     */
    boolean isDownloading;
    private boolean downloadAPK;

    /**
     * Created on the first call, without synchronization.
     */
    public static VersionCheckManager getInstance() {
        if (manager == null) {
            manager = new VersionCheckManager();
        }
        return manager;
    }

    private boolean hasNewVersion = false;
    private UpdataApkInfo info;

    /**
     * Resets hasNewVersion first, so a null versionInfo leaves it false and keeps the previous
     * info. wifiAutoUpdate runs only when getWifi_auto_down() and DeviceUtils.getNetworkType()
     * both equal 1 and isAuto is false. Otherwise the dialog opens at once, carrying the cache
     * check result.
     */
    public synchronized void checkVersion(UpdataApkInfo versionInfo, boolean isAuto) {
        hasNewVersion = false;
        if (versionInfo == null) return;
        boolean alreadyDownload;
        this.info = versionInfo;
        hasNewVersion = true;
        if (1 == this.info.getWifi_auto_down() && DeviceUtils.getNetworkType() == 1 && !isAuto) {
            wifiAutoUpdate();
        } else {
            alreadyDownload = canDirectlyInstallAPK(this.info);
            startUpdateDialog(alreadyDownload);
        }

    }

    private void wifiAutoUpdate() {
        // A matching cached APK goes straight to the dialog. Otherwise a download starts only when
        // none is flagged as running.
        boolean alreadyDownload = canDirectlyInstallAPK(info);
        if (alreadyDownload) {
            startUpdateDialog(true);
        } else if (!isDownloading) {
            try {
                isDownloading = true;
                Intent intent = new Intent(App.getInstance().getApplicationContext(), DownloadService.class);
                intent.putExtra("downloadurl", info.getDown_url());
                intent.putExtra("isWifiAuto", true);
                App.getInstance().getApplicationContext().startService(intent);
            } catch (Exception e) {
                isDownloading = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * uri转文件路径
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        // Returns the path for scheme-less and file URIs, and the first row's DATA column for
        // content URIs. It returns null for other schemes, a missing column or an empty query.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if ("file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 判断该安装包是否已存在
     */
    public boolean canDirectlyInstallAPK(UpdataApkInfo versionInfo) {
        // The cached package name must equal getTo_package_name(). For this app's own package, the
        // version name must also match and the version code must exceed the installed one; an
        // installed code of -1 fails, and installed 12 with cached 12 fails while 13 passes. For
        // other packages, only the version name must match. Each mismatch deletes the file.
        boolean alreadyDownload = false;
        String folder = AppManager.getInstance().getDownloadCacheDir() + File.separator + "Apk" + File.separator;
        File file = new File(folder, APK_NAME);
        if (versionInfo != null && file.exists() && file.isFile()) {
            String apkpath = file.getAbsolutePath();
            try {
                PackageManager pm = App.getInstance().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
                // An incomplete or broken package has no archive info.
                if (packageInfo == null) {
                    deleteErrorFile();
                    return false;
                }
                String downloadPackageName = packageInfo.packageName;
                String downloadVersionName = packageInfo.versionName;
                int downloadVersionCode = packageInfo.versionCode;
                if (versionInfo.getTo_package_name().equals(downloadPackageName)) {
                    if (App.getInstance().getPackageName().equals(downloadPackageName) && versionInfo.getVersion().equals(downloadVersionName)) {
                        int apkVersionCode = AppUtils.getVersionCode();
                        if (apkVersionCode == -1 || downloadVersionCode <= apkVersionCode) {
                            deleteErrorFile();
                            return false;
                        }
                    } else if (!versionInfo.getVersion().equals(downloadVersionName)) {
                        deleteErrorFile();
                        return false;
                    }
                    alreadyDownload = true;
                } else {
                    deleteErrorFile();
                }
            } catch (Exception e) {
                // Any exception while reading or comparing leaves the result false and the file in
                // place.
                e.printStackTrace();
            }
        }
        return alreadyDownload;
    }

    /**
     * 删除不完整的apk
     */
    public void deleteErrorFile() {
        // Uses the same path as canDirectlyInstallAPK and installAPK; the result of delete is
        // ignored.
        File file = new File(AppManager.getInstance().getDownloadCacheDir() + File.separator + "Apk" + File.separator, APK_NAME);
        if (file.exists()) file.delete();
    }

    public synchronized void startUpdateDialog(boolean alreadyDownload) {
        // Requires info from an earlier non-null checkVersion. The flag is written into that
        // shared object before the object is passed to the activity.
        info.setAlreadyDownload(alreadyDownload);
        startUpdateActivity(info);
    }

    public synchronized void startUpdateActivity(UpdataApkInfo info) {
        if (info == null) return;
        // Skips launching when VersionUpdateActivity is already the running activity, so repeated
        // checks don't stack copies. FLAG_ACTIVITY_NEW_TASK is required because an application
        // context has no task.
        if (ForegroundManager.getInstance().getRunActivity() != null && ForegroundManager.getInstance().getRunActivity() instanceof VersionUpdateActivity) {
        } else {
            Intent intent = new Intent(App.getInstance().getApplicationContext(), VersionUpdateActivity.class);
            intent.putExtra("updata_info", info);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * 执行安装
     */
    public boolean installAPK(Context context) {
        if (context == null) return false;
        String folder = AppManager.getInstance().getDownloadCacheDir() + File.separator + "Apk" + File.separator;
        File file = new File(folder, APK_NAME);
        // A missing file, for example one removed by deleteErrorFile, is reported and shown as a
        // toast instead of opening the installer.
        if (!file.exists()) {
            VersionCheckData.reportUpdateLog("安装apk不存在");
            ToastUtils.showToast("安装包不存在，请退出后重试");
            return false;
        }
        return openFile(file, context);
    }

    public boolean openFile(File file, Context context) {
        if (file == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
            }
            try {
                // This inner catch shows a toast when no app handles the intent; the outer catches
                // only log.
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("没有找到打开此类文件的程序");
                return false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getMIMEType(File file) {
        String fileName = file.getName();
        // Takes the text after the last dot, lower-cased, so "youApp.apk" gives "apk". A name
        // without a dot yields the whole name, and an unknown extension makes the lookup return
        // null.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        return singleton.getMimeTypeFromExtension(suffix);
    }

    public String getAPK_NAME() {
        return APK_NAME;
    }

    /**
     * True after any non-null checkVersion call, and reset at the start of every check.
     */
    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public UpdataApkInfo getInfo() {
        return info;
    }

    public boolean isDownloadAPK() {
        return downloadAPK;
    }

    public void setDownloadAPK(boolean downloadAPK) {
        this.downloadAPK = downloadAPK;
    }
}
