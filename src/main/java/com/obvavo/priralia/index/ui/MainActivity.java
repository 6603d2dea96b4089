/*
 * Runs the app's main screen. On creation it makes sure the user is logged in before it builds a
 * two-page pager driven by a bottom navigation bar. It also loads remote config and then prepares
 * reward and insert ads, checks for an update, listens for package installs and starts background
 * music. The pager and navigation bar are assigned only in initFragment, so changeIndex and
 * onBackPressed test them for null while login may still be pending. On the first page, leaving
 * takes two back presses within two seconds, and onDestroy unregisters the receiver before calling
 * AppManager's exit.
 */
package com.obvavo.priralia.index.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.TaskReceiver;
import com.obvavo.priralia.index.adapter.BottomAdapter;
import com.obvavo.priralia.index.bean.UpdataApkInfo;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.index.model.VersionCheckData;
import com.obvavo.priralia.index.view.MiniRedbagView;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.MusicServer;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.manager.VersionCheckManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.BottomNavigationViewHelper;
import com.obvavo.priralia.utils.StatusUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.NoScrollViewPager;
import com.obvavo.priralia.view.dialog.CustomTipsDialog;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.TopBaseActivity;

/*
  主页面
 */
public class MainActivity extends TopBaseActivity {
    /**
     * Found and enabled in onCreate, before and regardless of login.
     */
    private MiniRedbagView mMiniView;
    private NoScrollViewPager mViewPager;
    private BottomNavigationView navigationView;

    /**
     * Receives package-added broadcasts; registered in onCreate and unregistered in onDestroy
     * after a null check.
     */
    private TaskReceiver mReceiver;

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none, and
     * onBackPressed treats that as a first press.
     */
    private long currentMillis = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusUtils.setStatusTextColor(false, this);
        mMiniView = findViewById(R.id.red_mini_view);
        mMiniView.setEnable(true);
        // The pages are built here at once if a login already exists, otherwise only from the
        // login success callback.
        userLogin();
        // Ads are initialized only when the config request succeeds; a failure leaves them
        // uninitialized and nothing here retries.
        AppManager.getInstance().getConfigBean(new OnNetCallBackListener() {

            @Override
            public void onSuccess(Object responseData) {
                AdCodeManager.getInstance().initReward(MainActivity.this);
                AdCodeManager.getInstance().initInsert(MainActivity.this);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        checkUpdate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this scheme to
        // match them at all.
        filter.addDataScheme("package");
        mReceiver = new TaskReceiver();
        registerReceiver(mReceiver, filter);

        MusicServer.getInstance().playBgm(this,R.raw.bgm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so restartBgm directly follows playBgm;
        // on later returns it follows the pause from onPause.
        MusicServer.getInstance().restartBgm(this,R.raw.bgm);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicServer.getInstance().pauseBgm();

    }

    /**
     * Each failure shows a dialog with no cancel button that ignores back and outside touches; its
     * submit button calls userLogin again, so retries repeat until a login succeeds.
     */
    private void userLogin() {
        if (UserManager.getInstance().hasLogin()) {
            initFragment();
        } else {
            UserData.login("", this, new OnNetCallBackListener() {

                @Override
                public void onSuccess(Object responseData) {
                    initFragment();
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.showToast("登录遇到一点小问题");
                    if (!isFinishing()) {
                        CustomTipsDialog.getInstance(MainActivity.this)
                                .setTitleText("登录遇到一点小问题~")
                                .setContentText("目前暂时无法登录，正在加急登录中")
                                .setSubmitTitleText("重试登录")
                                .setCancelTitleVisible(View.GONE)
                                .setDialogCancelable(false)
                                .setDialogCanceledOnTouchOutside(false)
                                .setOnBtnListener(new CustomTipsDialog.OnBtnClickListener() {
                                    @Override
                                    public void onSubmit() {
                                        super.onSubmit();
                                        userLogin();
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * Page 0 is AnswerFragment and page 1 is MineFragment; the navigation listener and changeIndex
     * rely on this order.
     */
    private void initFragment() {
        mViewPager = findViewById(R.id.main_view_pager);

        navigationView = findViewById(R.id.bottom_navigation);
        // A null tint list keeps each icon's own colors instead of tinting them by state.
        navigationView.setItemIconTintList(null);
        navigationView.setItemIconSize(AppUtils.dip2px(56));

        BottomNavigationViewHelper.disableShiftMode(navigationView);
        BottomAdapter adapter = new BottomAdapter(getSupportFragmentManager());
        adapter.addFragment(new AnswerFragment());
        adapter.addFragment(new MineFragment());
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        mViewPager.setOffscreenPageLimit(2);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_index:
                        mViewPager.setCurrentItem(0);
                        return true;
                    case R.id.navigation_mine:
                        mViewPager.setCurrentItem(1);
                        return true;

                }
                // Returning false for any other id leaves the selection unchanged.
                return false;
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when the "intent" extra is "navigation" and "index" is non-empty; the parsed
        // number goes to changeIndex.
        if ("navigation".equals(intent.getStringExtra("intent")) && !TextUtils.isEmpty(intent.getStringExtra("index"))) {
            changeIndex(AppUtils.parseInt(intent.getStringExtra("index"), 0));
        }
    }

    /**
     * Selecting an item through the bar triggers its listener, which moves the pager. Only 1 maps
     * to the mine tab; 0, -1 or 5 all select the index tab. Before initFragment has run, the call
     * does nothing.
     */
    public void changeIndex(int index) {
        if (navigationView != null) {
            if (1 == index) {
                navigationView.setSelectedItemId(R.id.navigation_mine);
            } else {
                navigationView.setSelectedItemId(R.id.navigation_index);
            }
        }
    }

    private void checkUpdate() {
        VersionCheckData.checkedVerstion(App.getInstance().getApplicationContext(), 0, new OnNetCallBackListener() {

            @Override
            public void onSuccess(Object responseData) {
                // Responses of any other type are ignored.
                if (responseData != null && responseData instanceof UpdataApkInfo) {
                    UpdataApkInfo updataApkInfo = (UpdataApkInfo) responseData;
                    VersionCheckManager.getInstance().checkVersion(updataApkInfo, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }


    @Override
    public void onBackPressed() {

        if (navigationView != null && mViewPager != null) {
            // On any page but the first, back returns to page 0 through the bar and resets the
            // status text color instead of counting as an exit press.
            if (mViewPager.getCurrentItem() != 0) {
                navigationView.setSelectedItemId(R.id.navigation_index);
                StatusUtils.setStatusTextColor(false, this);
                return;
            }
        }
        long time = System.currentTimeMillis();
        // Example: the first press finds currentMillis 0, shows the toast and stores the time; a
        // press 1500 ms later passes both tests, so music stops and the activity closes; a press
        // 2500 ms later shows the toast again and stores the new time.
        if ((time - currentMillis > 2000) | (0 == currentMillis)) {
            ToastUtils.showToast("再按一次离开");
            currentMillis = time;

            return;
        }
        MusicServer.getInstance().stop();
        currentMillis = time;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
        // Called after super.onDestroy, once the receiver is already unregistered.
        AppManager.getInstance().exit();
    }


}
