/*
 * Runs a three-step reward task screen: watch the video and download, install the app, then use
 * it. checkedStatus derives the step, 0 to 3, from RewardTaskManager and the back time held by
 * App. checkedStep then redraws the three status buttons, moves a pointing GIF onto the next
 * button, and either starts that step on a tap or, at step 3, asks TaskPresenter to settle the
 * reward. The first check waits for the first global layout, and later checks run in onResume.
 * showReward marks the task reported, notifies observers and shows a dialog that finishes the
 * activity, while a TASK_OVER notice from a CmdObservable closes the screen.
 */
package com.obvavo.priralia.gold.task.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.support.listener.OnPlayListener;
import com.lorretec.support.mag.PlatformManager;
import com.lorretec.support.mag.PlayManager;
import com.lorretec.support.mode.Result;
import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.priralia.gold.task.contract.TaskContract;
import com.obvavo.priralia.gold.task.help.CmdObservable;
import com.obvavo.priralia.gold.task.manager.AdLogger;
import com.obvavo.priralia.gold.task.manager.RewardTaskManager;
import com.obvavo.priralia.gold.task.manager.TipsUtils;
import com.obvavo.priralia.gold.task.presenter.TaskPresenter;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.user.view.WithdrawalSuccessDialog;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.StatusUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.LoadingProgressDialog;
import com.obvavo.stillness.BaseActivity;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import pl.droidsonroids.gif.GifImageView;

public class TaskActivity extends BaseActivity implements TaskContract.View ,Observer{

    private static final String TAG = "CPMTask";


    private TaskPresenter mPresenter;
    /**
     * Compared with App.getBackTimeSecond in checkedStatus to decide whether step 3 is done.
     */
    private int RUNTIME_SECOND = 20;
    /**
     * Set after the first global layout; until then onResume skips checkedStep, because the
     * pointer needs laid-out button positions.
     */
    private boolean isInit = false;
    private Handler mHandler;
    private String mInstallPackageName;
    /**
     * Once true, checkedStatus reports step 3 without reading manager state; parseIntent clears it
     * for every new intent.
     */
    private boolean isReport;
    private LoadingProgressDialog mProgressView;

    public Handler getHandler() {
        // Created lazily on the calling thread's looper; onDestroy removes whatever it still has
        // pending.
        if (null == mHandler){
            mHandler = new Handler(Looper.myLooper());
        }
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // Paired with removeObservable in onDestroy so the manager does not keep notifying a
        // destroyed activity.
        RewardTaskManager.getInstance().addObservable(this);
        mPresenter = new TaskPresenter();
        mPresenter.attachView(this,getContext());
        parseIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent){
        // Clearing isReport on each intent makes a reused activity re-evaluate its steps from
        // manager state.
        isReport = false;
        AdLogger.getInstance().reportUV("8");
    }


    /**
     * %s takes the number of remaining steps, and the result is passed through AppUtils.formatHtml
     * for the coloured span.
     */
    public static final String STATUS_SUBMIT = "仅差<font color='#FEE9A5'>%s步</font>，即可立即加速提现进度";
    public static final String STATUS_LOOK = "观看并下载";
    public static final String STATUS_INSTALL = "去安装";
    public static final String STATUS_OPEN = "去打开";
    public static final String STATUS_FINISH = "任务已完成";
    public static final String STATUS_SUCCESS = "已完成";



    @Override
    public void initViews() {
        int statusHeight = StatusUtils.getStatusBarHeight(getContext());
        findViewById(R.id.status_bar).getLayoutParams().height = statusHeight;
        findViewById(R.id.status_bar2).getLayoutParams().height = statusHeight;
        ((TextView)findViewById(R.id.tv_ttile)).setText("完成以下3步，即可立即打款");

        ((TextView)findViewById(R.id.tv_step1)).setText("观看并下载视频中的应用");
        ((TextView)findViewById(R.id.tv_step2)).setText("安装视频中的应用");
        ((TextView)findViewById(R.id.tv_step3)).setText("体验20秒视频中的应用");

        ((TextView)findViewById(R.id.tv_status1)).setText(STATUS_LOOK);
        ((TextView)findViewById(R.id.tv_status2)).setText(STATUS_INSTALL);
        ((TextView)findViewById(R.id.tv_status3)).setText(STATUS_OPEN);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // All three status buttons share one listener; the current status, not the tapped button,
        // decides what runs.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedStep(true);
            }
        };
        TextView mBtn1 = findViewById(R.id.tv_status1);
        mBtn1.setOnClickListener(onClickListener);
        findViewById(R.id.tv_status2).setOnClickListener(onClickListener);
        findViewById(R.id.tv_status3).setOnClickListener(onClickListener);
        // getLocationInWindow gives usable positions only after layout, so the first checkedStep
        // waits for this callback and unregisters it so it runs once.
        mBtn1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                isInit = true;
                findViewById(R.id.tv_status1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                checkedStep(false);
            }
        });

    }

    private void checkedStep(boolean isClick){
        TextView mStepStatus1 = findViewById(R.id.tv_status1);
        TextView mStepStatus2 = findViewById(R.id.tv_status2);
        TextView mStepStatus3 = findViewById(R.id.tv_status3);
        int status = checkedStatus();
        TextView mTxtSubmit = findViewById(R.id.tv_step_status);
        // The count shown is 3 minus status: status 1 shows 2 remaining steps, status 3 shows 0.
        mTxtSubmit.setText(AppUtils.formatHtml(String.format(STATUS_SUBMIT,3 - status)));
        // The old pointer is always removed; cases 0 to 2 add a new one on the next button, so
        // after step 3 none remains.
        removeWindowHandle();
        switch (status) {
            case 1:
                mStepStatus1.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus2.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus3.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus1.setText(STATUS_SUCCESS);
                mStepStatus2.setText(STATUS_INSTALL);
                mStepStatus3.setText(STATUS_OPEN);

                movieWindowHandel(mStepStatus2);
                break;
            case 2:
                mStepStatus1.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus2.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus3.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus1.setText(STATUS_SUCCESS);
                mStepStatus2.setText(STATUS_SUCCESS);
                mStepStatus3.setText(STATUS_OPEN);

                movieWindowHandel(mStepStatus3);
                break;
            case 3:
                mStepStatus1.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus2.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus3.setBackgroundResource(R.drawable.bg_cpm_status_finish);
                mStepStatus1.setText(STATUS_SUCCESS);
                mStepStatus2.setText(STATUS_SUCCESS);
                mStepStatus3.setText(STATUS_SUCCESS);
                break;
            case 0:
            default:
                mStepStatus1.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus2.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus3.setBackgroundResource(R.drawable.bg_cpm_status_moimal);
                mStepStatus1.setText(STATUS_LOOK);
                mStepStatus2.setText(STATUS_INSTALL);
                mStepStatus3.setText(STATUS_OPEN);
                movieWindowHandel(mStepStatus1);
                break;
        }
        Log.d(TAG,"checkedStep-->status:"+status+",installAppName:"+mInstallPackageName +",isClick:"+isClick+",isReport:"+isReport);
        // At step 3 a tap starts nothing; the request is sent only while isReport is false and no
        // request is loading, so repeated resumes do not settle twice.
        if (3 == status){
            if (!isReport){
                AdLogger.getInstance().reportUV("13");
                Log.d(TAG,"上报任务完成：");
                //如果三个步骤通过则接口上报代表任务完成
                if (null != mPresenter && !mPresenter.isLoading()){
                    mPresenter.finishTask();
                }
            }
        }else {
            // Steps below 3 act only on a tap, never on the layout or resume checks.
            if (isClick){
                click(status);
            }
        }
    }

    /**
     * Checks run from the furthest step down, so a later step wins over an earlier flag. Example
     * with RUNTIME_SECOND 20: package set and second 25 gives 3; package set and second 10 gives
     * 2; no package but video played gives 1; nothing gives 0.
     */
    private int checkedStatus(){
        if (isReport){
            return 3;
        }

        // Caches the package name as a side effect, because click uses it to launch the app at
        // step 2.
        mInstallPackageName = RewardTaskManager.getInstance().getInstallPackageName();
        boolean isPlayVideo = RewardTaskManager.getInstance().isPlayVideo();
        long second = App.getInstance().getBackTimeSecond();

        Log.d(TAG,"checkedStatus-->pkg:"+mInstallPackageName+",second:"+second+",isPlayVideo:"+isPlayVideo);
        if (!TextUtils.isEmpty(mInstallPackageName) && second >= RUNTIME_SECOND){
            Log.d(TAG,"checkedStatus-->已体验20秒");
            return 3;
        }
        if (!TextUtils.isEmpty(mInstallPackageName)){
            Log.d(TAG,"checkedStatus-->已安装应用");
            return 2;
        }
        if (isPlayVideo){
            Log.d(TAG,"checkedStatus-->已观看视频");
            return 1;
        }
        Log.d(TAG,"checkedStatus-->啥也没做");
        return 0;
    }

    /**
     * Any existing pointer is removed before a new one is added, so the decor view keeps a single
     * pointer.
     */
    private void movieWindowHandel(View view){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (null != decorView.findViewById(R.id.window_task_status)){
            Log.d(TAG,"movieWindowHandel-=->手指存在");
            decorView.removeView(decorView.findViewById(R.id.window_task_status));
        }
        GifImageView mWindowTask = new GifImageView(this);
        mWindowTask.setAdjustViewBounds(true);
        mWindowTask.setScaleType(ImageView.ScaleType.FIT_XY);
        mWindowTask.setImageResource(R.mipmap.ic_sol_ltbm_hander);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dip2px(76),ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindowTask.setId(R.id.window_task_status);
        mWindowTask.setLayoutParams(layoutParams);
        // The pointer goes on the decor view rather than the layout, so it can be placed with
        // window coordinates.
        decorView.addView(mWindowTask);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a button at window x 100 px puts the pointer at 100 px plus 37 dp, with its top
        // at the button's vertical middle.
        mWindowTask.setX(location[0] + AppUtils.dip2px(37));
        mWindowTask.setY(location[1] + view.getMeasuredHeight()/2);

    }

    private void removeWindowHandle(){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (null != decorView.findViewById(R.id.window_task_status)){
            Log.d(TAG,"removeWindowHandle-=->手指存在");
            decorView.removeView(decorView.findViewById(R.id.window_task_status));
        }
    }

    private void click(int status){
        if (status == 0){
            // Step 0 plays the reward video; the listener records the ad platform on close or
            // click and shows task tips inside the ad's activity.
            PlayManager.getInstance().startVideo(AdCodeManager.getInstance().getRewardCode(), false, new OnPlayListener() {
                @Override
                public void onClose(Result result) {
                    // The platform is stored only when the result carries a non-empty ad code.
                    if (null != result &&!TextUtils.isEmpty(result.getAdCode())){
                        RewardTaskManager.getInstance().setAdSource(result.getPlatformId());
                    }
                }

                @Override
                public void onClick() {
                    int adnPlatformId = PlatformManager.getInstance().getAdnPlatformId();
                    Log.d(TAG,"onClick-->:"+adnPlatformId);
                    RewardTaskManager.getInstance().setAdSource(adnPlatformId);
                    Log.d(TAG,"onShow-->:"+adnPlatformId);

                    // The one-second delay is posted on this activity's handler, so onDestroy
                    // drops it if the activity goes away first.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RewardTaskManager.getInstance().updateDownloadFile(adnPlatformId);
                        }
                    },1000);

                }

                @Override
                public void onAdvertActivityCreated(Activity activity) {
                    TipsUtils.getInstance().showTips(TipsUtils.getInstance().getTipsTxt(),activity,TipsUtils.STYLE_TASK,0);
                }
            });
        }else if (1 == status){
            // When no downloaded APK file exists, step 1 falls back to playing the video again.
            File downloadFile = RewardTaskManager.getInstance().existApkFile();
            if (null != downloadFile && downloadFile.exists()){
                ApkManager.getInstance().installAPK(getContext(),downloadFile);
            }else {
                click(0);
            }
        }else if (2 == status){
            AdLogger.getInstance().reportUV("12");
            // Uses the package name cached by the last checkedStatus call.
            ApkManager.getInstance().startApp(getApplicationContext(),mInstallPackageName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume-->isInit:"+isInit);
        // Returning from the video, the installer or the launched app re-runs the check, so
        // progress shows without a tap.
        if (isInit){
            checkedStep(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cleanup comes before super: pointer removed, observer unregistered and handler callbacks
        // dropped.
        removeWindowHandle();
        RewardTaskManager.getInstance().removeObservable(TaskActivity.this);
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int code, String desc) {
        // The loading dialog is closed before the message toast so it does not stay on screen
        // after a failure.
        closeLoading();
        ToastUtils.showCenterLong(desc);
    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void showReward(Reward reward) {
        closeLoading();
        // Set before the manager reset, so later checks report step 3 without reading the reset
        // state and never call finishTask again.
        isReport = true;
        RewardTaskManager.getInstance().resetStatus();
        RewardTaskManager.getInstance().updateObservable("TASK_FINISH");
        // No dialog is shown while finishing; dismissing it finishes the activity.
        if (!isFinishing()) {
            WithdrawalSuccessDialog mDialog = WithdrawalSuccessDialog.getInstance(TaskActivity.this);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            mDialog.setData(reward.getMoney(), reward.getWithdraw_title()).show();
        }
    }

    @Override
    public void showLoading() {
        showLoading("奖励领取中...");
    }

    protected void showLoading(String tips) {
        // Created once and not cancelable, so the user cannot dismiss it while the request runs;
        // closeLoading drops it, so the next call builds a new one.
        if (mProgressView == null) {
            mProgressView = new LoadingProgressDialog(getContext());
            mProgressView.setCancelable(false);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        mProgressView.setMessage(tips);
        mProgressView.show();
    }

    protected void closeLoading() {
        if (null != mProgressView && mProgressView.isShowing()) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CmdObservable ) {
            // Other observables and arguments are ignored; runOnUiThread puts the toast and back
            // navigation on the UI thread whichever thread sent the notice.
            if (null != arg && arg instanceof String && "TASK_OVER".equals(arg)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showCenterLong("超时已失效");
                        onBackPressed();
                    }
                });
            }
        }
    }
}
