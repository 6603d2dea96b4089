/*
 * Gathers Android package-level helpers behind one lazily created singleton. It checks whether
 * packages are installed, reads their install and update times, launches apps, hands APK files to
 * the system installer through a file URI, and reads version codes from archives. It also probes
 * usage-access support, the downloads provider state and running services, and opens several
 * settings screens. The app name is the only shared state: it is cached in a field and in
 * SharedPreferences, so getAppName can fall back through memory, then preferences, then the
 * package manager.
 */
package com.obvavo.priralia.download.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obvavo.priralia.App;
import com.obvavo.priralia.download.bean.PermissionModel;
import com.obvavo.priralia.download.utils.ZipUtil;
import com.obvavo.priralia.utils.SharedPreferencesUtil;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.utils.Md5;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ApkManager {

    private static final String TAG = "ApkManager";

    /**
     * Created on the first getInstance call and then reused by every later call.
     */
    private static ApkManager mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UsageStatsManager mUsageStatsManager;

    private String mAppName;

    /**
     * Locking on the class object on every call makes the null check and the creation one step, so
     * concurrent first callers share one instance.
     */
    public static ApkManager getInstance() {
        synchronized (ApkManager.class) {
            if (mInstance == null) {
                mInstance = new ApkManager();
            }
            return mInstance;
        }
    }

    private ApkManager() {
    }

    /**
     * Writes both the field and the app_name preference, so a later process that starts with a
     * null field can still read the name back in getAppName.
     */
    public void setAppName(String name) {
        mAppName = name;
        SharedPreferencesUtil.getInstance().putString("app_name", mAppName);
    }

    /**
     * Resolves the name in three tiers: the cached field, then the app_name preference, then the
     * package manager label. The first non-empty result is cached in the field but is not written
     * back to preferences.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = SharedPreferencesUtil.getInstance().getString("app_name");
        }
        if (TextUtils.isEmpty(mAppName)) {
            Context context = App.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 67108864);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // When the lookup above threw, the name is read instead from the label resource id in
            // this app's own ApplicationInfo.
            if (applicationInfo != null) {
                // 应用名称
                mAppName = (String) packageManager.getApplicationLabel(applicationInfo);
            } else {
                //如果获取为空，通过labelRes来获取
                mAppName = context.getResources().getString(context.getApplicationInfo().labelRes);
            }
        }
        Log.d(TAG, "getAppName:" + mAppName);
        return mAppName;
    }

    /**
     * Reads the current label from the package manager and only logs it; neither the field nor the
     * preference changes, so getAppName keeps returning any cached value.
     */
    public void refreshAppName() {
        Context applicationContext = App.getInstance().getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(
                    applicationContext.getPackageName(),
                    67108864);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = (String) packageManager.getApplicationLabel(appInfo);
        Log.d(TAG, "refreshAppName:" + appName);
    }

    public void chekcedSysApkName() {
        Context applicationContext = App.getInstance().getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(
                    applicationContext.getPackageName(),
                    67108864);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = null;
        if (appInfo != null) {
            appName = (String) packageManager.getApplicationLabel(appInfo);
        }
    }

    /**
     * 检测是否安装了指定的包名
     *
     * @return 已安装返回true，未安装返回false
     */
    public boolean isInstalledApp(Context context, String packageName) {
        // An empty or null name returns false before the package manager is queried.
        if (TextUtils.isEmpty(packageName)) return false;
        boolean flagInstalledDefPkg = false;
        try {
            // The flag becomes true only if this lookup returns. NameNotFoundException and any
            // RuntimeException are swallowed, which leaves the result false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            flagInstalledDefPkg = true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
        }
        return flagInstalledDefPkg;
    }

    /**
     * Returns the package's first install time in epoch milliseconds, or 0 when the lookup throws,
     * so callers must treat 0 as unknown.
     */
    public long getInstallTimeStamp(Context context, String pkg) {
        long time = 0;

        try {
            //由于无法判断pkg的合法性，所以进行try-catch，避免程序crash
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_GIDS);
            time = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Prefers lastUpdateTime and falls back to firstInstallTime when the update time is zero or
     * negative; for example, lastUpdateTime 0 with firstInstallTime 1000 returns 1000. Any lookup
     * failure returns 0.
     */
    public long getUpdateTimeStamp(Context context, String pkg) {
        long time = 0;

        try {
            //由于无法判断pkg的合法性，所以进行try-catch，避免程序crash
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_GIDS);
            time = packageInfo.lastUpdateTime;
            if (0 >= time) {
                time = packageInfo.firstInstallTime;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Joins entries as key=value pairs separated by &, optionally sorting keys in natural String
     * order first. With isUpperCase true, keys and values are URL-encoded as UTF-8; otherwise they
     * are appended raw. Null values become empty strings. Example: {b=2, a=x y}, sorted and
     * encoded, gives a=x+y&b=2.
     */
    private String mapToUrlParams(Map<String, String> map, boolean keysort, boolean isUpperCase) {
        if (map == null) return "";
        if (map.isEmpty()) return "";
        String params = "";
        try {
            ArrayList<String> keyList = new ArrayList<>(map.keySet());
            if (keysort) Collections.sort(keyList);
            StringBuilder sb = new StringBuilder();
            String key, value;
            if (isUpperCase) {
                for (int i = 0; i < keyList.size(); i++) {
                    key = keyList.get(i);
                    value = map.get(key);
                    sb.append("&")
                            .append(URLEncoder.encode(key, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(getStringDef(value), "UTF-8"));
                }
            } else {
                for (int i = 0; i < keyList.size(); i++) {
                    key = keyList.get(i);
                    value = map.get(key);
                    sb.append("&")
                            .append(key)
                            .append("=")
                            .append(getStringDef(value));
                }
            }
            // Each pair is prefixed with &, so dropping the first character removes the leading
            // separator. The map is non-empty here, so the builder always has text. If encoding
            // throws, the exception is logged and an empty string is returned.
            params = sb.toString().substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 获取文件MIMEType
     */
    public String getMIMEType(File file) {
        // Takes the lowercased text after the last dot as the extension, so Setup.APK gives apk. A
        // name with no dot yields the whole name, because lastIndexOf returns -1 and the substring
        // starts at 0. Unknown extensions map to null.
        String fName = file.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        /* 依扩展名的类型决定MimeType */
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    /**
     * 运行应用
     *
     * @param packageName 包名
     */
    public boolean startApp(Context context, String packageName) {
        // An empty or null name returns false without any toast.
        if (TextUtils.isEmpty(packageName)) return false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException here, which gets the not-installed toast
            // too.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (packageInfo == null) return false;
            // This is null when the package has no launcher activity, and that case gets the same
            // not-installed toast.
            Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (resolveIntent != null) {
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK lets a context that is not an Activity start the launch.
                resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(resolveIntent);
                return true;
            } else {
                ToastUtils.showToast("手机还未安装该应用");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.showToast("手机还未安装该应用");
            return false;
        } catch (Exception e) {
            // Any other failure is reported as a missing association-start permission, and the
            // user is sent to that settings page.
            e.printStackTrace();
            ToastUtils.showToast("打开应用失败，请检查关联启动权限是否授予");
            associationStart(context);
            return false;
        }
    }

    /**
     * 安装
     */
    public void installAPK(Context context, File apkFile) {
        // Null arguments are ignored without any message.
        if (context == null || apkFile == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On Android N and later, getUriForFile also adds the read grant to this intent, so
            // the URI must be resolved on the same intent that is started. Failures below are only
            // logged.
            intent.setDataAndType(getUriForFile(context, intent, apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测是否安装
     */
    public boolean isInstallApk(Context context, String packageName) {
        // Same lookup as isInstalledApp but without the empty-name guard; catching Throwable turns
        // every failure into false.
        boolean flagInstalledDefPkg = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            flagInstalledDefPkg = true;
        } catch (Throwable e) {
        }
        return flagInstalledDefPkg;
    }


    /**
     * 获取文件Uri，7.0及以上通过FileProvider获取
     */
      public Uri getUriForFile(Context context, Intent intent, File apk) {
        // A null file returns null without touching the intent.
        if (apk == null) {
            return null;
        }
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A content URI needs an explicit read grant for the receiving app, while the file URI
            // branch before N needs none.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus .provider, which must match a FileProvider
            // declared in the manifest. The file must lie under one of that provider's configured
            // paths, or getUriForFile throws.
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
        } else {
            fileUri = Uri.fromFile(apk);
        }

        return fileUri;
    }

    /**
     * 跳转关联启动设置页
     */
    public void associationStart(Context activity) {
        // Picks a settings component for two brands by substring match on Build.BRAND; the match
        // is case-sensitive. For any other brand the component stays null. Any failure to start
        // the activity shows the failure toast.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = null;
            String mtf = android.os.Build.BRAND;
            if (mtf.contains("nubia")) {
                cn = new ComponentName("cn.nubia.security2", "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity");
            } else if (mtf.contains("vivo")) {
                cn = new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
            }
            intent.setComponent(cn);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("打开应用失败");
        }
    }

    /**
     * 是否存在使用情况访问权限的设置页
     */
    public boolean isNoOption(Context context) {
        // Returns true when at least one activity resolves the usage-access settings action with
        // the default category, meaning that page can be opened.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 能否查询到应用使用情况（5.0以下直接返回true）
     */
    public boolean isNoSwitch(Context context) {
        // Usage access is judged by whether a query from time 0 to now returns any stats; without
        // the grant the list comes back empty, giving false. Below Lollipop true is returned
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                long ts = System.currentTimeMillis();
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
                return (queryUsageStats != null && !queryUsageStats.isEmpty());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 校验apk链接
     */
    public boolean isValidApkUrl(String apkUrl) {
        // A URL counts as valid when .apk appears anywhere in it, so a/b.apk?v=2 passes as well as
        // a/b.apk. Empty or null returns false.
        if (TextUtils.isEmpty(apkUrl)) return false;
        if (apkUrl.endsWith(".apk")) return true;
        return apkUrl.contains(".apk");
    }

    public boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are inspected, and the name must equal the service's fully
        // qualified class name exactly.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public boolean canDownloadState(Context context) {
        try {
            // Download counts as possible unless the system downloads provider is in one of the
            // three disabled states; default and enabled both pass. A lookup failure, such as the
            // provider package being absent, returns false.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getFileName(String url) {
        // An empty or null URL returns an empty string; otherwise the name is Md5.md5 of the URL
        // with an .apk suffix.
        if (TextUtils.isEmpty(url)) return "";
        return Md5.md5(url) + ".apk";
    }

    private static String getStringDef(String s) {
        return (s == null) ? "" : s;
    }

    public int getAPKPathVerstion(Context context, File file) {
        // Returns the archive's versionCode. It returns 0 when the file is missing, fails the
        // ZipUtil archive check, cannot be parsed by getPackageArchiveInfo, or throws a
        // RuntimeException.
        int versionCode = 0;
        try {
            if (file.exists()) {
                if (ZipUtil.getInstance().isArchiveFile(file)) {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    versionCode = pi != null ? pi.versionCode : 0;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断是否已授予全部权限
     */
    public boolean isAllRequestedPermission(Context context, PermissionModel[] models) {
        // Starts from true and stops at the first permission not granted. A null context gives
        // false, while an empty array gives true.
        boolean isAllGranted = true;
        if (context != null) {
            for (PermissionModel model : models) {
                if (ContextCompat.checkSelfPermission(context, model.permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        } else {
            isAllGranted = false;
        }
        return isAllGranted;
    }

    /**
     * 进行通知弹窗管理
     */
    public void startNotificationSettting(Activity activity, int REQUEST_CODE) {
        // Puts the package name and uid under both the android.provider extra keys and the
        // app_package and app_uid keys, then starts the notification settings screen for a result.
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            localIntent.putExtra("app_package", activity.getPackageName());
            localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivityForResult(localIntent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            // If the notification settings screen cannot be started, falls back to the app details
            // page. An exception from this fallback is not caught and reaches the caller.
            Intent localIntent = new Intent();
            //直接跳转应用权限设置面板
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(localIntent, REQUEST_CODE);
        }
    }

    /**
     * 获取运行时的包名
     */
    public String getRuntimeLooperPackageName(Context context, long firstTS) {
        // Scans usage events from firstTS to now and keeps the package of the last
        // MOVE_TO_FOREGROUND event, so the result is the latest app moved to the foreground in
        // that window. It is null when no such event exists, below Lollipop, or on any exception.
        String runningForegroundPackage = null;
        try {
            //noinspection ResourceType
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 21 版本以上
                long lastRunCheckTS = System.currentTimeMillis();
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                // One Event object is reused, refilled by getNextEvent on each pass of the loop.
                UsageEvents.Event event = new UsageEvents.Event();
                UsageEvents usageEvents = usm.queryEvents(firstTS, lastRunCheckTS);
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        runningForegroundPackage = event.getPackageName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runningForegroundPackage;
    }


}
