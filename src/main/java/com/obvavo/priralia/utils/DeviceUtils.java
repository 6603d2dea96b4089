/*
 * Reads device identifiers and the network type, and judges device risk from two signals: a test
 * monkey driving the UI, found through FindMonkey, and installed packages named on AppManager's
 * black list. isRiskDevice checks the two in that order and returns a reason code.
 * reportRiskDevice scans the packages again and sends their names to the server, ignoring the
 * reply.
 */
package com.obvavo.priralia.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.priralia.App;
import com.obvavo.priralia.index.contract.UserApi;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.utils.emulator.monkey.FindMonkey;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Device identity and the risk checks: an app from the config's black list installed, or the UI
 * driven by a test monkey.
 */
public class DeviceUtils {

    public static String getDeviceID(Context context) {
        // Since Android 8, this value is scoped to the app's signing key, the user and the device,
        // and it changes after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The IMEI where the system still gives it (phone permission, before Android 10), or "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeil(Context context) {
        // Without READ_PHONE_STATE, returns "" before touching the telephony service.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On Android 10 and later, getImei throws SecurityException for ordinary apps. The
            // Throwable catch turns that, and any other failure, into "".
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /** 1 on Wi-Fi, 2 on a mobile network, 0 without a connection. */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network other than Wi-Fi, such as Ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The installed packages that the config's black list names. */
    private static List<String> getInstalledRiskApps() {
        List<String> installed = new ArrayList<>();
        // A null black list gives an empty result, so no risk is found from installed apps.
        List<String> blackPackages = AppManager.getInstance().getBlackPackages();
        if (blackPackages != null) {
            for (String pkg : blackPackages) {
                // onlyEnabled is false, so a disabled app on the list still counts as installed.
                if (AppUtils.isPackageInstalled(App.getInstance(), pkg, false)) {
                    installed.add(pkg);
                }
            }
        }
        return installed;
    }

    public static boolean isInstallRiskApp() {
        return !getInstalledRiskApps().isEmpty();
    }

    /** Reports the risky apps found, under the given title, to the server. */
    public static void reportRiskDevice(boolean isRisk, String title) {
        // Does nothing when isRisk is false, so isRiskDevice's first value can be passed straight
        // in.
        if (!isRisk) {
            return;
        }
        // The list is gathered again at send time and joined with commas, for example "a.b,c.d".
        // It is empty when the risk came only from the monkey check. The request runs on the io
        // scheduler, and both outcomes are ignored.
        RetrofitHelper.getRetrofitInstance().create(UserApi.class)
                .reportRiskDevice("v2", title, TextUtils.join(",", getInstalledRiskApps()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JSONObject>(null, false) {
                    @Override
                    public void onSuccess(BaseBean<JSONObject> bean) {
                    }

                    @Override
                    public void onFailed(BaseBean<JSONObject> bean) {
                    }
                });
    }

    /** first: whether the device is risky; second: the reason's code, shown after the risk text. */
    public static Pair<Boolean, String> isRiskDevice() {
        // Checked first, so a device showing both signals reports "(1)".
        if (FindMonkey.isUserAMonkey()) {
            return new Pair<>(true, "(1)");
        }
        if (isInstallRiskApp()) {
            return new Pair<>(true, "(2)");
        }
        return new Pair<>(false, "");
    }
}
