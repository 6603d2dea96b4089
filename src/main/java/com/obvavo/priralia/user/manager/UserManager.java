/*
 * Keeps the signed-in user's profile, token and withdrawal choice in one process-wide singleton,
 * and writes most fields to SharedPreferencesUtil so they survive restarts. The private
 * constructor reloads the stored values once. setLoginUserInfo then overwrites them from a
 * UserInfo, and clearUserInfo blanks both memory and storage. Several getters fall back to storage
 * when the in-memory value is empty. hasBind, coin, coin_money and newbieMoney live only in memory
 * and reset when the process restarts. The device-identifier helpers combine the stored OAID with
 * the Android ID and telephony IDs.
 */
package com.obvavo.priralia.user.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.obvavo.priralia.App;
import com.obvavo.priralia.index.bean.UserInfo;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.priralia.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理用户基本信息类
 */
public class UserManager {
    /**
     * Written only inside the synchronized block of getInstance; volatile lets other threads see
     * the fully built instance without taking the lock.
     */
    private static volatile UserManager mInstance;

    private String mOaid;
    /**
     * These start as empty strings. loadUserInfo then replaces the user id and token with whatever
     * getString returns, but replaces nickname and avatar only when the stored value is non-null.
     */
    private String mUserId = "";
    private String mNickName = "";
    private String mUserAvatar = "";
    private String mLoginToken = "";
    private String coin;
    private String coin_money;
    /**
     * Set only by setLoginUserInfo from the matching withdrawal way's is_bind flag. It is never
     * persisted, so it reads false after a restart until login info arrives again.
     */
    private boolean hasBind;
    private String withdraw_type;
    /**
     * Restored from JSON in loadUserInfo and may be null; getWithdrawWayListBean hides that by
     * substituting an empty bean.
     */
    private UserInfo.WithdrawWayListBean withdrawWayListBean;
    private double newbieMoney;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A RuntimeException while reading storage, such as Gson rejecting malformed withdraw_way
     * JSON, is printed and swallowed. The instance still exists, holding whatever fields were set
     * before the failure.
     */
    private UserManager() {
        try {
            loadUserInfo();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a non-null userInfo. A blank token keeps the previous one, so a refresh without a
     * token leaves hasLogin unchanged.
     */
    public void setLoginUserInfo(UserInfo userInfo) {
        setUserId(userInfo.getUserid());
        setNickName(userInfo.getNickname());
        setUserAvatar(userInfo.getAvatar());
        if (!TextUtils.isEmpty(userInfo.getUsertoken())) {
            setLoginToken(userInfo.getUsertoken());
        }
        // withdraw_type is stored even when it is null, and it alone selects the matching entry in
        // the loop below.
        withdraw_type = userInfo.getWithdraw_type();
        SharedPreferencesUtil.getInstance().putString("withdraw_type", withdraw_type);
        if (userInfo.getWithdraw_way_list() != null) {
            // Every entry whose id equals withdraw_type overwrites hasBind and the stored bean, so
            // with duplicate ids the last one wins. If no entry matches, the previous hasBind and
            // bean are kept.
            for (UserInfo.WithdrawWayListBean way_list : userInfo.getWithdraw_way_list()) {
                if (withdraw_type != null && withdraw_type.equals(way_list.getId())) {
                    hasBind = "1".equals(way_list.getIs_bind());
                    withdrawWayListBean = way_list;
                    SharedPreferencesUtil.getInstance().putString("withdraw_way", new Gson().toJson(way_list));
                }
            }
        }
        // With no checkpoint, newbieMoney keeps the value from an earlier call, or 0 on a fresh
        // instance.
        if (userInfo.getCheckpoint() != null) {
            newbieMoney = AppUtils.parseDouble(userInfo.getCheckpoint().getFirst_reward(), 0);
        }
        if ("1".equals(userInfo.getIs_register())) {//表示当前注册
            SharedPreferencesUtil.getInstance().putLong("regist_time", System.currentTimeMillis());
        }
    }

    private void loadUserInfo() {
        mUserId = SharedPreferencesUtil.getInstance().getString("user_id");
        mLoginToken = SharedPreferencesUtil.getInstance().getString("login_token");
        if (SharedPreferencesUtil.getInstance().getString("nickname") != null)
            mNickName = SharedPreferencesUtil.getInstance().getString("nickname");
        if (SharedPreferencesUtil.getInstance().getString("avatar") != null)
            mUserAvatar = SharedPreferencesUtil.getInstance().getString("avatar");
        withdraw_type = SharedPreferencesUtil.getInstance().getString("withdraw_type");
        // Gson returns null for a null JSON string, so a cleared withdraw_way leaves the bean null
        // here.
        withdrawWayListBean = new Gson().fromJson(SharedPreferencesUtil.getInstance().getString("withdraw_way"), UserInfo.WithdrawWayListBean.class);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    /**
     * hasLogin becomes false because it needs both id and token to be non-empty. The OAID,
     * regist_time, coin, coin_money and newbieMoney are left untouched.
     */
    public void clearUserInfo() {
        mUserId = "";
        mNickName = "";
        mUserAvatar = "";
        mLoginToken = "";
        withdraw_type = null;
        withdrawWayListBean = null;
        hasBind = false;
        SharedPreferencesUtil.getInstance().putString("user_id", "");
        SharedPreferencesUtil.getInstance().putString("nickname", "");
        SharedPreferencesUtil.getInstance().putString("avatar", "");
        SharedPreferencesUtil.getInstance().putString("login_token", "");
        SharedPreferencesUtil.getInstance().putString("withdraw_type", null);
        SharedPreferencesUtil.getInstance().putString("withdraw_way", null);
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
        SharedPreferencesUtil.getInstance().putString("oaid", oaid);
    }

    /**
     * Caches the stored OAID on first use. It returns "0" when none is known, and getImei and
     * getImeis treat that "0" as missing.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(mOaid)) {
            mOaid = SharedPreferencesUtil.getInstance().getString("oaid");
        }
        if (TextUtils.isEmpty(mOaid)) {
            return "0";
        }
        return mOaid;
    }

    public String getUserId() {
        // Re-reads storage on each call while the cached id is empty, so an id stored after
        // construction is still picked up.
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = SharedPreferencesUtil.getInstance().getString("user_id");
        }
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
        SharedPreferencesUtil.getInstance().putString("user_id", userId);
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
        SharedPreferencesUtil.getInstance().putString("nickname", nickName);
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        mUserAvatar = userAvatar;
        SharedPreferencesUtil.getInstance().putString("avatar", userAvatar);
    }

    public String getLoginToken() {
        if (TextUtils.isEmpty(mLoginToken)) {
            mLoginToken = SharedPreferencesUtil.getInstance().getString("login_token");
        }
        return mLoginToken;
    }

    public void setLoginToken(String mLoginToken) {
        this.mLoginToken = mLoginToken;
        SharedPreferencesUtil.getInstance().putString("login_token", mLoginToken);
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getCoin_money() {
        return coin_money;
    }

    public void setCoin_money(String coin_money) {
        this.coin_money = coin_money;
    }


    public boolean isHasBind() {
        return hasBind;
    }


    public String getWithdraw_type() {
        return withdraw_type;
    }

    public UserInfo.WithdrawWayListBean getWithdrawWayListBean() {
        // Never returns null: a missing bean is replaced by an empty one that is also cached, so
        // callers must inspect its fields rather than test for null.
        if (withdrawWayListBean == null) {
            withdrawWayListBean = new UserInfo.WithdrawWayListBean();
        }
        return withdrawWayListBean;
    }

    public double getNewbieMoney() {
        return newbieMoney;
    }

    /**
     * 用户是否登录
     *
     * @return 用户id与token都存在才算登录
     */
    public boolean hasLogin() {
        // Reads the fields directly rather than through getUserId and getLoginToken, so it never
        // falls back to storage.
        return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mLoginToken);
    }


    /**
     * 需要在子线程执行
     */
    private long getTotalMemory() {
        // Keeps only the digits of the first /proc/meminfo line and multiplies by 1024. For
        // example, "MemTotal: 3854000 kB" becomes 3946496000. Any failure returns 0.
        long initial_memory = 0;
        try {
            File file = new File("/proc/meminfo");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            char[] array = br.readLine().toCharArray();
            StringBuffer buffer = new StringBuffer();
            for (char c : array) {
                if (c >= '0' && c <= '9') {
                    buffer.append(c);
                }
            }
            initial_memory = Long.parseLong(buffer.toString()) * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    public void activation(Context context) {
    }

    public String getImei() {
        // Tries three sources in order, treating empty and "0" as missing:
        // DeviceUtils.getDeviceID, then the OAID, then DeviceUtils.getImeil. The last result is
        // returned even if it is still empty.
        String imei = DeviceUtils.getDeviceID(App.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(imei) || imei.equals("0")) {
            imei = getOaid();
        }
        if (TextUtils.isEmpty(imei) || imei.equals("0")) {
            imei = DeviceUtils.getImeil(App.getInstance().getApplicationContext());
        }
        return imei;
    }

    /**
     * Builds a comma-separated identifier string. Without READ_PHONE_STATE, or on Android 10 and
     * later, it returns "oaid,androidId" when the OAID is longer than five characters. Otherwise
     * it returns the Android ID alone, so the default "0" from getOaid is excluded.
     */
    public String getImeis() {
        Context ctx = App.getInstance().getApplicationContext();
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(getOaid()) && getOaid().length() > 5) {
                return getOaid() + "," + (getUid());
            }
            return getUid();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(getOaid()) && getOaid().length() > 5) {
                return getOaid() + "," + (getUid());
            }
            return getUid();
        }
        try {
            StringBuilder result = new StringBuilder();
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Defaults to one slot because getPhoneCount exists only from API 23.
            int num = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                num = tm.getPhoneCount();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8
                // Per-slot getImei exists from API 26; earlier versions append the single
                // getDeviceId value instead. A null ID is appended as the text "null".
                for (int i = 0; i < num; i++) {
                    result.append(tm.getImei(i)).append(",");
                }
            } else {
                result.append(tm.getDeviceId()).append(",");
            }
            if (!TextUtils.isEmpty(getOaid()) && getOaid().length() > 5) {
                result.append(getOaid()).append(",");
            }
            // The Android ID comes last, so two slots give "imei1,imei2,oaid,androidId". The
            // trailing comma is trimmed only when the Android ID is empty.
            String imeiChache = result.append(getUid()).toString();
            if (!TextUtils.isEmpty(imeiChache)) {
                if (imeiChache.endsWith(",")) {
                    imeiChache = imeiChache.substring(0, imeiChache.length() - 1);
                }
                return imeiChache;
            }
            return tm.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after any throwable from the telephony calls, falling back to the Android ID
        // alone.
        return getUid();
    }

    //以 ANDROID_ID 作为设备标识
    private String getUid() {
        String ANDROID_ID = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

}
