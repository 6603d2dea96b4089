/*
 * Keeps the ad-code configuration and turns it into concrete ad codes for the ad platform SDK.
 * initAd starts the SDK with a site id and installs an event listener; the listener gates ads on a
 * device risk check and forwards ad events to AdData.postAdLog. setPostAdConfig stores a new
 * AdCodeConfig in the static mAdConfig and saves it as JSON, and getAdConfig restores it from
 * preferences when memory is empty. Each getAdXxx method picks one entry from the matching list by
 * weighted random choice in getShowAdAdConfig, and the getXxxCode methods take the ad code from
 * that pick.
 */
package com.obvavo.priralia.manager;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorretec.support.listener.OnEventListener;
import com.lorretec.support.listener.OnInitListener;
import com.lorretec.support.mag.PlatformManager;
import com.anythink.core.api.ATInitConfig;
import com.google.gson.Gson;
import com.obvavo.priralia.App;
import com.obvavo.priralia.index.bean.AdCodeConfig;
import com.obvavo.priralia.index.bean.AdConfig;
import com.obvavo.priralia.index.model.AdData;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ChannelUtls;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.priralia.utils.SharedPreferencesUtil;
import com.obvavo.stillness.bean.ApkConfigInfo;

import java.util.List;
import java.util.Map;

/**
 * 聚合广告管理
 */
public final class AdCodeManager {
    private static final String TAG = "AdCodeManager";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdCodeManager mInstance;
    /**
     * Static cache shared by the static getAdConfig and the instance methods. Once it is loaded or
     * created, it is not read from preferences again.
     */
    private static AdCodeConfig mAdConfig;

    public static AdCodeManager getInstance() {
        if (mInstance == null) {
            synchronized (AdCodeManager.class) {
                if (mInstance == null) {
                    mInstance = new AdCodeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts the SDK and registers the event listener on the same PlatformManager instance that
     * initReward and initInsert later use.
     */
    public void initAd() {
        // From Android 9, a WebView data directory cannot be shared between processes. A secondary
        // process therefore gives its WebView a suffix named after that process, while the main
        // process keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = App.getProcessName();
            String packageName = App.getInstance().getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        ApkConfigInfo configInfo = ChannelUtls.getInstance().getConfigInfo(App.getInstance());
        String siteId = null;
        // The site id uses the channel config's site_id when it is non-empty and falls back to the
        // channel string.
        if (configInfo != null && !TextUtils.isEmpty(configInfo.getSite_id())) {
            siteId = configInfo.getSite_id();
        } else {
            siteId = ChannelUtls.getInstance().getChannel();
        }
        PlatformManager.getInstance().initSdk(App.getInstance(), "YOUR_APP_ID", "YOUR_APP_KEY", siteId, null, App.getInstance().isDebug(), new OnInitListener() {
            @Override
            public List<ATInitConfig> getSdkConfig() {
                return super.getSdkConfig();
            }

            @Override
            public void onSuccess(String adSource) {

            }

            @Override
            public void onError(int adType, String message) {

            }
        });
        PlatformManager.getInstance().setOnEventListener(new OnEventListener() {
            @Override
            public boolean isAvailable() {
                // Ads are reported unavailable when the first value returned by
                // DeviceUtils.isRiskDevice() is true.
                return !DeviceUtils.isRiskDevice().first;
            }

            @Override
            public void onEvent(String adType, String source, String contentId, String adId, int errorCode, String msg) {
                // Each event is logged with the fixed first argument "8", and the numeric error
                // code is turned into a string.
                AdData.postAdLog("8", adType, source, contentId, adId, errorCode + "", msg);
            }

            @Override
            public String getText(int type) {
                // Only types 13 and 18 get custom text; every other type returns null.
                String text = null;
                switch (type) {
                    case 13:
                        text = "请稍等,马上就好...";
                        break;
                    case 18: // 风控拦截
                        text = "检测到您的手机环境异常，请自查设备！";
                        break;
                }
                return text;
            }

            @Override
            public Map<String, Object> localExtra() {
                return null;
            }
        });
    }

    /**
     * The config is stored even when it is null, which makes getAdConfig fall back to preferences.
     * For a non-null config, mAdConfig is already replaced, so the splash code saved under "code"
     * is picked from the new config. The whole config is also saved as JSON under "code_config".
     */
    public void setPostAdConfig(AdCodeConfig adConfig) {
        mAdConfig = adConfig;
        if (adConfig != null) {
            SharedPreferencesUtil.getInstance().putString("code", getSplashCode());
            Gson gson = new Gson();
            String adConfigJson = gson.toJson(adConfig);
            SharedPreferencesUtil.getInstance().putString("code_config", adConfigJson);
        }
    }

    /**
     * Looks in memory first, then in the JSON saved by setPostAdConfig, then creates an empty
     * AdCodeConfig, so it never returns null. That empty object is then cached, so preferences are
     * not read on later calls.
     */
    public static AdCodeConfig getAdConfig() {
        if (mAdConfig == null) {
            String adConfigJson = SharedPreferencesUtil.getInstance().getString("code_config");
            if (!TextUtils.isEmpty(adConfigJson)) {
                Gson gson = new Gson();
                mAdConfig = gson.fromJson(adConfigJson, AdCodeConfig.class);

            }
        }
        if (mAdConfig == null) {
            mAdConfig = new AdCodeConfig();
        }
        return mAdConfig;
    }

    public AdConfig getAdSplash() {
        return getShowAdAdConfig(getAdConfig().getAd_splash());
    }

    public AdConfig getAdStream() {
        return getShowAdAdConfig(getAdConfig().getAd_stream());
    }

    public AdConfig getAdRewardVideo() {
        return getShowAdAdConfig(getAdConfig().getAd_reward());
    }

    public AdConfig getAdFullVideo() {
        return getShowAdAdConfig(getAdConfig().getAd_full());
    }

    public AdConfig getAdInsert() {
        return getAdInsert(false);
    }

    public AdConfig getAdInsert(boolean isDramaClose) {
        return getShowAdAdConfig(getAdConfig().getAd_insert());
    }

    public AdConfig getAdBanner() {
        return getShowAdAdConfig(getAdConfig().getAd_banner());
    }

    /**
     * A config counts as usable only when it has both an ad source and an ad code. The unfilled
     * object that getShowAdAdConfig returns when nothing is picked fails this check.
     */
    public boolean isVerifyConfig(AdConfig adConfig) {
        if (adConfig == null
                || TextUtils.isEmpty(adConfig.getAd_source())
                || TextUtils.isEmpty(adConfig.getAd_code())) {
            return false;
        }
        return true;
    }

    /**
     * The user id is passed to the SDK before the reward video loads; debug builds preload
     * nothing.
     */
    public void initReward(Activity activity) {
        PlatformManager.getInstance().setUserId(UserManager.getInstance().getUserId());
        if (!App.getInstance().isDebug()) {
            PlatformManager.getInstance().loadRewardVideo(activity, getRewardCode(), null);
        }
    }

    /**
     * Skipped in debug builds; the insert code is picked at the moment of the call.
     */
    public void initInsert(Activity activity) {
        if (!App.getInstance().isDebug()) {
            PlatformManager.getInstance().initAutoInsert(activity, getInsertCode(), null);
        }
    }

    /**
     * Weighted random pick. A number in [0,1) is compared with the running sum of each entry's
     * prob, and 1.0 is passed as the fallback to AppUtils.parseDouble. Example: with probs "0.3"
     * and "0.7" and a random of 0.5, the sums are 0.3 and then 1.0, so the second entry is copied.
     * If the sums never reach the random value, or the list is null or empty, a new unfilled
     * AdConfig is returned, never null.
     */
    public AdConfig getShowAdAdConfig(List<AdConfig> adConfigList) {
        AdConfig showAdAdConfig = new AdConfig();
        double random = Math.random();
        double addProb = 0;
        if (adConfigList != null && adConfigList.size() > 0) {
            for (AdConfig adConfig : adConfigList) { //判断广告显示范围
                double adProb = AppUtils.parseDouble(adConfig.getProb(), 1.0);
                addProb += adProb;
                if (random <= addProb) {
                    showAdAdConfig.setAd_source(adConfig.getAd_source());
                    showAdAdConfig.setAd_type(adConfig.getAd_type());
                    showAdAdConfig.setAd_code(adConfig.getAd_code());
                    showAdAdConfig.setShow_index(adConfig.getShow_index());
                    showAdAdConfig.setProb(adConfig.getProb());
                    break;
                }
            }
        }
        return showAdAdConfig;
    }

    /**
     * Returns null when the picked entry has no ad code. Each call makes a fresh random pick, so
     * repeated calls can return different codes.
     */
    public String getSplashCode() {
        String splashCode = null;
        AdConfig adSplash = getAdSplash();
        if (adSplash != null
                && !TextUtils.isEmpty(adSplash.getAd_code())) {
            splashCode = adSplash.getAd_code();
        }
        return splashCode;
    }

    public String getRewardCode() {
        String code = null;
        AdConfig adRewardVideo = getAdRewardVideo();
        if (adRewardVideo != null
                && !TextUtils.isEmpty(adRewardVideo.getAd_code())) {
            code = adRewardVideo.getAd_code();
        }
        return code;
    }

    public String getInsertCode() {
        String insertCode = null;
        AdConfig adInsert = getAdInsert();
        if (adInsert != null
                && !TextUtils.isEmpty(adInsert.getAd_code())) {
            insertCode = adInsert.getAd_code();
        }
        return insertCode;
    }

    public String getStreamCode() {
        String code = null;
        AdConfig adRewardVideo = getAdStream();
        if (adRewardVideo != null
                && !TextUtils.isEmpty(adRewardVideo.getAd_code())) {
            code = adRewardVideo.getAd_code();
        }
        return code;
    }

    public String getBannerCode() {
        String code = null;
        AdConfig adRewardVideo = getAdBanner();
        if (adRewardVideo != null
                && !TextUtils.isEmpty(adRewardVideo.getAd_code())) {
            code = adRewardVideo.getAd_code();
        }
        return code;
    }
}
