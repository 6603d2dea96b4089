/*
 * Shows an update dialog for the UpdataApkInfo passed as the "updata_info" extra, and drives a
 * download, an install or a jump to another app from one button whose tag holds its state.
 * onCreate starts and binds DownloadService, and once connected the service gets downloadListener,
 * whose callbacks move the progress bar and reset the button. onResume rebuilds the views through
 * init and initViews only while refresh is true. A successful download, or a tap on tag 3 or 4,
 * sets refresh again, so returning from the installer or another app redraws the dialog. Forced
 * updates (compel_update 1) hide the close button and ignore back presses.
 */
package com.obvavo.priralia.user.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.download.listener.DownloadListener;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.download.service.DownloadService;
import com.obvavo.priralia.index.bean.UpdataApkInfo;
import com.obvavo.priralia.index.model.VersionCheckData;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.GlideModel;
import com.obvavo.priralia.user.manager.VersionCheckManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.stillness.TopBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class VersionUpdateActivity extends TopBaseActivity {

    private TextView mTipsContent;
    private UpdataApkInfo mUpdataInfo;
    private TextView mBtnNext;
    private ProgressBar downloadProgressBar;
    /**
     * When true, the next onResume rebuilds the dialog through init; init clears it so ordinary
     * resumes keep the current button state.
     */
    private boolean refresh = true;
    /**
     * Holds the result of bindService; onDestroy unbinds only when this is true, so a failed or
     * skipped bind is never unbound.
     */
    private boolean isConnected = false;
    private LinearLayout iconLy;

    /**
     * Stays null until onServiceConnected runs, so the button handlers check it and close the
     * dialog when a download cannot yet be started.
     */
    private DownloadService.DownloadBinder downloadBinder;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadBinder = (DownloadService.DownloadBinder) iBinder;
            // Registering the listener here means download callbacks reach this dialog only after
            // the connection is made.
            downloadBinder.getService().setCallDownloadListener(downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int progress, long downloadedLength) {
            updateProgress(progress, downloadedLength);
        }

        @Override
        public void onSuccess() {
            if (mBtnNext != null)
                mBtnNext.setText("下载完成");
            updateProgress(100, 0);
            // Lets the next onResume re-run init, which checks again whether the APK can be
            // installed directly.
            refresh = true;
            if (mBtnNext != null) {
                mBtnNext.setText("立即安装");
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setClickable(true);
                // Tag 3 sends the next tap on the button to the install branch of the click
                // handler.
                mBtnNext.setTag(3);
            }
            VersionCheckData.versionStatistics("3", mUpdataInfo.getId());
        }

        @Override
        public void onFiled() {
            // Stopping the service ends the started state begun in onCreate, and restoreDownload
            // puts the button back to tag 1 so a new tap starts over.
            stopService(new Intent(VersionUpdateActivity.this, DownloadService.class));
            restoreDownload();
            VersionCheckData.versionStatistics("5", mUpdataInfo.getId());
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void inCanceled() {

        }

        @Override
        public void onNoPermission() {
            // Reports the failure and puts the button back to tag 1 so the user can retry.
            restoreDownload();
            VersionCheckData.versionStatistics("5", mUpdataInfo.getId());
            VersionCheckData.reportUpdateLog("没有sd卡写入权限");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);

        // Without the extra the dialog closes before any view or service is set up; isConnected
        // stays false, so onDestroy skips the unbind.
        mUpdataInfo = (UpdataApkInfo) getIntent().getSerializableExtra("updata_info");
        if (mUpdataInfo == null) {
            finish();
            return;
        }
        // Width first fills the screen and height wraps; setLayoutParams then narrows the width by
        // a margin and centres the window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setLayoutParams();
        iconLy = findViewById(R.id.icon_update_layout);
        mBtnNext = findViewById(R.id.btn_next);
        mTipsContent = findViewById(R.id.tv_tips_content);
        downloadProgressBar = findViewById(R.id.download_progress);
        setFinishOnTouchOutside(false);
        MobclickAgent.onEvent(App.getInstance().getApplicationContext(),"show_version_update_dialog");
        try {
            Intent intent = new Intent(this, DownloadService.class);
            // startService keeps the download running after this activity unbinds, while the bound
            // connection supplies the binder used to start and cancel it.
            startService(intent);
            isConnected = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void setLayoutParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int densityDpi = App.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // Example: a 1080-pixel-wide display at 420 dpi takes the 220 margin and gets width 860;
        // at 280 dpi it keeps 70 and gets 1010.
        int margans = 70;
        if (densityDpi > 300){
            margans = 220;
        }
        params.width = wm.getDefaultDisplay().getWidth() - margans;
        params.gravity = Gravity.CENTER;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the info is replaced; the views are rebuilt from it at onResume only when refresh
        // is still true.
        mUpdataInfo = (UpdataApkInfo) intent.getSerializableExtra("updata_info");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh) {
            init();
        }
    }

    private void init() {
        refresh = false;
        if (mUpdataInfo == null) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        // The result is stored on the info object, so initViews and the click handler read it
        // later through isAlreadyDownload.
        boolean install = VersionCheckManager.getInstance().canDirectlyInstallAPK(mUpdataInfo);

        mUpdataInfo.setAlreadyDownload(install);
        initViews();
    }

    private void initViews() {

        boolean isInstall = false;
        // Only a target package that differs from this app is checked; an empty name or this app's
        // own name leaves isInstall false.
        if (!TextUtils.isEmpty(mUpdataInfo.getTo_package_name())
                && !mUpdataInfo.getTo_package_name().equals(AppUtils.getPackageName())) {
            isInstall = AppUtils.isPackageInstalled(App.getInstance().getApplicationContext(), mUpdataInfo.getTo_package_name(), false);
        }
        // Copied to a final local so the click listener uses the value computed for this build of
        // the views.
        final boolean finalIsInstall = isInstall;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_close:
                        if (null != downloadBinder)
                            downloadBinder.cancelDownload();
                        MobclickAgent.onEvent(App.getInstance().getApplicationContext(), "click_version_check_cancel");
                        finish();
                        break;
                    case R.id.btn_next:
                        MobclickAgent.onEvent(App.getInstance().getApplicationContext(), "click_version_check_update");
                        if (mUpdataInfo == null || TextUtils.isEmpty(mUpdataInfo.getDown_url())) {
                            return;
                        }

                        // Checks run in order: an installed target app wins, then an already
                        // downloaded APK, then the state held in the button tag.
                        if (finalIsInstall && !TextUtils.isEmpty(mUpdataInfo.getTo_package_name())) {
                            AppUtils.jumpToOtherApps(VersionUpdateActivity.this, mUpdataInfo.getTo_package_name(), true);
                        } else if (mUpdataInfo.isAlreadyDownload()) {
                            // A package that cannot be installed is downloaded again at the next tap.
                            if (!VersionCheckManager.getInstance().installAPK(App.getInstance().getApplicationContext())) {
                                mUpdataInfo.setAlreadyDownload(false);
                                restoreDownload();
                            }
                        } else if (mBtnNext.getTag() != null) {
                            // tag: 1 upgrade, 2 background download, 3 install, 4 open other app, 5 forced download running
                            int tag = (int) mBtnNext.getTag();
                            // Tag 1 starts the download through the binder, and startDownload then
                            // moves the button to tag 2 or 5.
                            if (1 == tag) {
                                if (downloadBinder != null) {
                                    downloadBinder.startDownload(mUpdataInfo.getDown_url());
                                    startDownload();
                                    VersionCheckData.versionStatistics("2", mUpdataInfo.getId());
                                } else {
                                    finish();
                                }
                            } else if (2 == tag) {
                                // On a forced update a toast keeps the dialog open until the
                                // download ends; otherwise the dialog closes and the download
                                // carries on in the service.
                                if (mUpdataInfo != null && 1 == mUpdataInfo.getCompel_update()) {
                                    ToastUtils.showToast("请等待下载完成后安装");
                                } else {
                                    finish();
                                }
                            } else if (3 == tag) {
                                refresh = true;
                                // If installAPK returns false, the button goes back to tag 1 and
                                // the download restarts at once instead of waiting for another
                                // tap.
                                if (!VersionCheckManager.getInstance().installAPK(VersionUpdateActivity.this)
                                        && mUpdataInfo != null) {
                                    mBtnNext.setTag(1);
                                    mBtnNext.setText("立即升级");
                                    if (downloadBinder != null) {
                                        downloadBinder.startDownload(mUpdataInfo.getDown_url());
                                        startDownload();
                                        VersionCheckData.versionStatistics("2", mUpdataInfo.getId());
                                    } else {
                                        finish();
                                    }
                                }
                            } else if (4 == tag) {
                                // Setting refresh makes the dialog redraw when the user comes back
                                // from the other app.
                                refresh = true;
                                if (mUpdataInfo != null && !TextUtils.isEmpty(mUpdataInfo.getTo_package_name())) {
                                    AppUtils.jumpToOtherApps(VersionUpdateActivity.this, mUpdataInfo.getTo_package_name(), true);
                                }
                            } else if (5 == tag) {
                            }
                        }
                        break;
                }
            }
        };
        // The reward row is shown only when the reward text is non-empty.
        findViewById(R.id.reward_ly).setVisibility(TextUtils.isEmpty(mUpdataInfo.getSwitch_package_reward()) ? View.GONE : View.VISIBLE);
        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(onClickListener);
        mBtnNext.setOnClickListener(onClickListener);
        mTipsContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (mUpdataInfo == null)
            return;
        mTipsContent.setText(mUpdataInfo.getUpdate_log());

        // Target app already installed: the button takes tag 4, title and texts come from the tips
        // fields with a default label, close is shown, and any cached download for down_url is
        // deleted.
        if (isInstall && !TextUtils.isEmpty(mUpdataInfo.getTo_package_name())) {
            ((TextView) findViewById(R.id.build_title)).setText("温馨提示");
            mBtnNext.setTag(4);
            mBtnNext.setText(TextUtils.isEmpty(mUpdataInfo.getTips_but_txt()) ?
                    "点击跳转" : mUpdataInfo.getTips_but_txt());
            if (!TextUtils.isEmpty(mUpdataInfo.getTips_txt())) {
                mTipsContent.setText(mUpdataInfo.getTips_txt());
            }
            btnClose.setVisibility(View.VISIBLE);
            removeDownloadCache(mUpdataInfo.getDown_url());
        } else {
            // A downloaded APK that can be installed directly gets tag 3; otherwise the button
            // starts at tag 1.
            if (mUpdataInfo.isAlreadyDownload()) {
                mBtnNext.setTag(3);
                mBtnNext.setText("免下载安装");
            } else {
                mBtnNext.setTag(1);
                mBtnNext.setText("立即升级");
            }

            ((TextView) findViewById(R.id.build_title)).setText(String.format("V%s", mUpdataInfo.getVersion()));
            // Forced updates hide the close button, so the dialog can only be left through the
            // main button.
            if (1 == mUpdataInfo.getCompel_update()) {
                btnClose.setVisibility(View.GONE);
            } else {
                btnClose.setVisibility(View.VISIBLE);
            }
        }
        // When isDownloadAPK returns true, startDownload replaces the tag set above with 2 or 5
        // and resets the progress bar to 0.
        if (VersionCheckManager.getInstance().isDownloadAPK()) {
            startDownload();
        }

        // The old and new app names and the new icon appear only when the info carries a target
        // icon.
        if (!TextUtils.isEmpty(mUpdataInfo.getTo_icon())) {
            iconLy.setVisibility(View.VISIBLE);
            TextView oldTv = findViewById(R.id.old_name);
            TextView newTv = findViewById(R.id.new_name);
            oldTv.setText(ApkManager.getInstance().getAppName());
            newTv.setText(mUpdataInfo.getTo_name());
            ImageView imageView = findViewById(R.id.new_icon);
            GlideModel.getInstance().loadImage(this, imageView, mUpdataInfo.getTo_icon(), R.mipmap.ic_rsh_game_ibif_default, R.mipmap.ic_rsh_game_ibif_default);
        } else {
            iconLy.setVisibility(View.GONE);
        }

    }

    private void removeDownloadCache(String downloadUlr) {
        try {
            // The cache path is the app's download cache directory plus the file name ApkManager
            // derives from the URL; any error is printed and ignored.
            File file = new File(AppManager.getInstance().getDownloadCacheDir()
                    , ApkManager.getInstance().getFileName(downloadUlr));
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void startDownload() {
        if (mBtnNext == null) {
            return;
        }
        downloadProgressBar.setProgress(0);
        // Forced updates get tag 5, on which taps do nothing; other updates get tag 2, on which a
        // tap closes the dialog.
        if (mUpdataInfo != null && 1 == mUpdataInfo.getCompel_update()) {
            mBtnNext.setText("正在下载");
            mBtnNext.setTag(5);
        } else {
            mBtnNext.setText("后台下载");
            mBtnNext.setTag(2);
        }
    }

    private void restoreDownload() {
        // Fills the bar and returns the button to tag 1 with the upgrade label, so the next tap
        // starts a new download.
        downloadProgressBar.setProgress(100);
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnNext.setClickable(true);
        mBtnNext.setText("立即升级");
        mBtnNext.setTag(1);
    }


    private void updateProgress(final int progress, final long downloadedLength) {
        // Runtime exceptions thrown while setting the progress are caught and ignored.
        try {
            if (downloadProgressBar != null) {
                downloadProgressBar.setProgress(progress);
            }
        } catch (RuntimeException e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadBinder != null) {
            // Clearing the listener before unbinding stops the service from calling back into this
            // destroyed activity.
            downloadBinder.getService().setCallDownloadListener(null);
        }
        if(isConnected){
            unbindService(connection);
            isConnected = false;
        }
    }

    @Override
    public void onBackPressed() {
        // During a forced update the back key is consumed, so the dialog stays open.
        if(mUpdataInfo != null && 1 == mUpdataInfo.getCompel_update()){
            return;
        }
        super.onBackPressed();
    }
}
