/*
 * Splash screen that holds back the main screen until privacy consent, a phone-state permission
 * request, server config, login and a splash ad are all done. The steps run as a chain:
 * showPrivacyDialog, requestPermission, initOAID, fullFunction, getAppConfig and next, after which
 * login and the splash ad run side by side. Each step sets one finish flag, and jumpHome starts
 * MainActivity only once every flag is set and no tips dialog is showing. Because of this, each
 * callback can simply call jumpHome, and the last one to finish opens the main screen. A risk app
 * or a risky device stops the chain, and the user stays on this screen.
 */
package com.obvavo.priralia;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorretec.support.listener.OnSplashStatusListener;
import com.lorretec.support.widget.AdSplashView;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.index.view.PrivacyDialog;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.manager.JumpController;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.view.CADPATipsDialog;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ChannelUtls;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.priralia.utils.SharedPreferencesUtil;
import com.obvavo.priralia.utils.StatusUtils;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.TopBaseActivity;
import com.obvavo.stillness.bean.ApkConfigInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * 启动页
 */
public class FullscreenActivity extends TopBaseActivity {

    /**
     * Gate flags read by jumpHome. Each one is set by a single step of the startup chain, and all
     * are cleared again once MainActivity is started.
     */
    private boolean permissionFinish = false;
    private boolean loginFinish = false;
    private boolean configFinish = false;
    private boolean splashAdsFinish = false;
    /**
     * True while the tips dialog is visible, which holds back jumpHome until the user closes it.
     */
    private boolean showingDialog = false;
    /**
     * Read once before the privacy dialog, so it stays false for the rest of a first launch even
     * after the user agrees.
     */
    private boolean mAgreeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_fullscreen);

        StatusUtils.setStatusTextColor(false, (Activity) getContext());
        // 隐私协议
        showPrivacyDialog();
        findViewById(R.id.cadpa_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    CADPATipsDialog dialog = new CADPATipsDialog(FullscreenActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog may be the last thing jumpHome was waiting for,
                            // so the gate is checked again here.
                            showingDialog = false;
                            jumpHome();
                        }
                    });
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            showingDialog = true;
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void initAppActivation() {
        boolean isFirstStart = SharedPreferencesUtil.getInstance().getBoolean("is_first_start", true);
        if (isFirstStart) { // 第一次需要上报激活
            UserData.reportLog(10009, null, "activation", new OnNetCallBackListener() {
                @Override
                public void onSuccess(Object data) {
                    // The flag is cleared only after a successful report, so a failed report is
                    // sent again on the next launch.
                    SharedPreferencesUtil.getInstance().putBoolean("is_first_start", false);
                }

                @Override
                public void onFailure(int code, String errorMsg) {

                }
            });
        }
    }

    private void showPrivacyDialog() {
        mAgreeService = SharedPreferencesUtil.getInstance().getBoolean("privacy_agree", false);
        if (!mAgreeService) {
            try {
                new PrivacyDialog(this).setDialogCancelable(false)
                        .setDialogCanceledOnTouchOutside(false).setOnTipsDialogListener(new PrivacyDialog.OnTipsDialogListener() {

                            @Override
                            public void onCancel() {
                                // Declining ends the whole process, not just this screen.
                                finish();
                                System.exit(0);
                            }

                            @Override
                            public void onSubmit() {
                                // Stored before continuing, so App.initUnionAds starts ads on
                                // later launches.
                                SharedPreferencesUtil.getInstance().putBoolean("privacy_agree", true);
                                requestPermission();
                            }
                        }).show();
            } catch (Throwable e) {
                // If the dialog cannot be shown, startup continues without storing the consent
                // flag.
                e.printStackTrace();
                requestPermission();
            }
        } else {
            requestPermission();
        }
    }

    private void fullFunction() {
        // 记录激活
        initAppActivation();
        // 初始化友盟
        initUmeng();
        // 获取用户配置
        getAppConfig();
        // 应用列表
        UserData.reportPackages();
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_PHONE_STATE is checked. When it is already granted, no request is made and
            // startup goes straight on.
            if (getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                permissionFinish = true;
                initOAID();
            } else {
                // The answer arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1102);
            }
        } else {
            // Before Android 6.0 the system grants permissions at install time.
            permissionFinish = true;
            initOAID();
        }
    }

    private void initUmeng() {
        String channel;
        ApkConfigInfo config = ChannelUtls.getInstance().getConfigInfo(this);
        // The site id from the APK config takes precedence over the plain channel as the analytics
        // channel name.
        if (config != null && !TextUtils.isEmpty(config.getSite_id())) {
            channel = config.getSite_id();
        } else {
            channel = ChannelUtls.getInstance().getChannel();
        }
        // preInit runs before init, and logging follows the debug build flag.
        UMConfigure.preInit(App.getInstance(), "YOUR_UMENG_APP_KEY", channel);
        UMConfigure.setLogEnabled(App.getInstance().isDebug());
        UMConfigure.init(App.getInstance(), "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 自动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void showUnionSplash() {
        // A missing or empty ad code skips the splash ad and counts it as finished.
        String splash = SharedPreferencesUtil.getInstance().getString("code");
        if (TextUtils.isEmpty(splash)) {
            splashAdsFinish = true;
            jumpHome();
            return;
        }
        ((AdSplashView) findViewById(R.id.ad_splash)).loadSplashAd(splash, new OnSplashStatusListener() {

            @Override
            public void onClose() {
                // Closing the ad and a load error both count as the ad being done. A click or a
                // show leaves the flag alone.
                splashAdsFinish = true;
                jumpHome();
            }

            @Override
            public void onError(int status, String code, String message) {
                splashAdsFinish = true;
                jumpHome();
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    private void initOAID() {
        // On a first launch App skipped ad initialization because consent was not yet stored, so
        // it is done here instead.
        if (!mAgreeService) {
            AdCodeManager.getInstance().initAd();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the OAID is fetched asynchronously and the rest of startup
            // waits for it. An empty result is not stored, but startup still continues.
            UMConfigure.getOaid(getContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        UserManager.getInstance().setOaid(oaid);
                    }
                    // 初始化
                    fullFunction();
                }
            });
        } else {
            fullFunction();
        }
    }

    private void getAppConfig() { // 安装了风险应用则不走初始化
        // Returning here leaves configFinish false, so jumpHome never opens the main screen.
        if (DeviceUtils.isInstallRiskApp()) {
            Toast.makeText(getApplicationContext(), AppUtils.getStrings().getRisk(), Toast.LENGTH_LONG).show();
            DeviceUtils.reportRiskDevice(true, "8");
            return;
        }
        UserData.getConfig(new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                configFinish = true;
                FullscreenActivity.this.next();
            }

            @Override
            public void onFailure(final int code, final String errorMsg) {
                // The dialog has one button, and dismissing it calls getAppConfig again, so the
                // request repeats until it succeeds.
                if (!isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(FullscreenActivity.this)
                            .setTitle("初始化失败")
                            .setMessage("初始化失败，请重试！" + errorMsg)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(null, null).create();
                    // The dialog cannot be cancelled, so the retry button is the only way out and
                    // every failure leads to another attempt.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getAppConfig();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void next() {
        // A risky device stops startup here, before login and the splash ad begin.
        Pair<Boolean, String> info = DeviceUtils.isRiskDevice();
        if (info.first) {
            Toast.makeText(getApplicationContext(), AppUtils.getStrings().getRisk() + info.second, Toast.LENGTH_LONG).show();
            return;
        }
        login();
        showUnionSplash();
    }

    private void login() {
        UserData.login(UserManager.getInstance().getUserId(), App.getInstance().getApplicationContext(), new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                loginFinish = true;
                jumpHome();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed login clears the stored user but still counts as finished, so the app
                // opens with no logged-in user.
                UserManager.getInstance().clearUserInfo();
                loginFinish = true;
                jumpHome();
            }
        });
    }

    private void jumpHome() {
        // Example: login, config and permission are done while the ad is still showing.
        // splashAdsFinish is false, so nothing happens until the ad closes and calls back in.
        if (splashAdsFinish && loginFinish && configFinish && permissionFinish && !showingDialog) {
            JumpController.startActivity(MainActivity.class.getName());
            // The flags are cleared before finish, so a later callback or onResume cannot start
            // MainActivity a second time.
            splashAdsFinish = false;
            loginFinish = false;
            permissionFinish = false;
            showingDialog = false;
            configFinish = false;
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Set whether or not the permissions were granted, so startup continues either way.
        permissionFinish = true;
        initOAID();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the gate again on return to this screen, in case the other flags were set while
        // it was in the background.
        if (splashAdsFinish) {
            this.jumpHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
