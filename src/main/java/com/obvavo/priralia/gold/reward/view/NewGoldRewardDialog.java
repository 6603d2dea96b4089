/*
 * Shows a reward prompt that cannot be cancelled and, when its reward view is tapped, plays a
 * rewarded video and reports the outcome through OnReceiveEventListener. setRewardCoupon fills in
 * the gold text and decides whether a VerifyDialog tap check must be passed before playback.
 * receiveStatus switches the button label, and playVideo reads that label to refuse a second start
 * while a claim is in progress. show starts an endless image rotation that dismiss cancels. A
 * device risk check runs before the video starts and again when it closes, and a hit at either
 * point shows a toast instead of going on.
 */
package com.obvavo.priralia.gold.reward.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.support.listener.OnPlayListener;
import com.lorretec.support.mag.PlayManager;
import com.lorretec.support.mode.Result;
import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.manager.RewardTaskManager;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.stillness.BaseDialog;

public class NewGoldRewardDialog extends BaseDialog {

    public interface OnReceiveEventListener {
        /**
         * code and the cpm-derived value come from JSON fields of the ad Result; time is the whole
         * seconds counted from playVideo's start to the close callback; click is the timestamp
         * ClickView passed with the tap.
         */
        void onReceiveEvent(String code, String price, String cpm, String source, int time, long click, boolean isWindow);
    }

    protected OnReceiveEventListener mEventListener;

    /**
     * Stays false until setRewardCoupon sets it, so taps start playback directly by default.
     */
    private boolean isVerify = false;
    private ObjectAnimator mAnimator;

    public NewGoldRewardDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_new_gold_reward);
        // With back and outside touches disabled, close_tv is the only way out, and it is revealed
        // after a delay.
        setDialogCancelable(false);
        setDialogCanceledOnTouchOutside(false);
        // 初始化宽
        setDialogMatcParentWidth(0.5f);
    }

    @Override
    public void initViews() {
        findViewById(R.id.dialog_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ((TextView) findViewById(R.id.dialog_title)).setText("看广告得元宝，赚多少提多少");
        ((TextView) findViewById(R.id.dialog_tag)).setText("最高");
        ((TextView) findViewById(R.id.dialog_receive)).setText("立即得元宝");

        // 设置id事件监听
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id check keeps this listener inert if it is attached to any view other than
                // close_tv.
                if (v.getId() == R.id.close_tv) {
                    dismiss();
                }
            }
        };

        // 点击领取奖励
        ClickView rewardView = findViewById(R.id.dialog_reward);
        rewardView.setViewClickListener(new ClickView.ViewClickListener() {
            @Override
            public void onClick(View v, long time, boolean isWindow) {
                // Read at tap time, so a later setRewardCoupon call changes the behaviour of the
                // next tap.
                if (isVerify) {
                    // 显示验证码；
                    VerifyDialog dialog = new VerifyDialog(getContext());
                    dialog.setViewClickListener(new VerifyDialog.ViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            // time and isWindow come from the original reward tap, not from the
                            // verification tap.
                            playVideo(time, isWindow);
                        }
                    });
                    dialog.show();
                } else {
                    playVideo(time, isWindow);
                }
            }
        });

        final TextView closeTv = findViewById(R.id.close_tv);
        closeTv.setOnClickListener(closeListener);
        // The close text is forced visible 2000 ms after initViews runs.
        closeTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeTv.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    @Override
    public void show() {
        super.show();
        ImageView animatorView = findViewById(R.id.iv_animator);
        // A fresh animator is built on each show: one full turn every 3000 ms at constant speed,
        // repeating until cancelled.
        mAnimator = ObjectAnimator.ofFloat(animatorView, "rotation", 0, 360f);
        mAnimator.setDuration(3000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss before any show or a repeated dismiss, and clearing the
        // field lets the next show start cleanly.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.dismiss();
    }

    /**
     * rsk becomes isVerify. For example, gold "100" and money "0.01" render "+100" followed by a
     * red "≈0.01元".
     */
    public void setRewardCoupon(String gold, String money, boolean rsk) {
        this.isVerify = rsk;
        ((TextView) findViewById(R.id.dialog_gold))
                .setText(AppUtils.formatHtml(String.format("+%s<font color='#ff0000'>≈%s元</font>", gold, money)));
    }

    /**
     * 播放视频
     *
     * @param time  点击的时间
     * @param isWindow 是否悬浮
     */
    private void playVideo(final long time, final boolean isWindow) {
        // 防重
        if (((TextView) findViewById(R.id.dialog_receive))
                .getText().toString().contains("元宝领取中")) {
            // receiveStatus(1) sets "元宝领取中...", which contains this phrase, so playback is blocked
            // only while that label is shown.
            return;
        }

        // 记录观看起始时间
        final long start = System.currentTimeMillis();

        // 防刷
        Pair<Boolean, String> pair = DeviceUtils.isRiskDevice();

        // 存在异常
        if (pair.first) {
            // The risk reason in pair.second is appended to the toast, and returning here means no
            // video is requested.
            Toast.makeText(App.getInstance().getApplicationContext(),
                    "检测到您的手机环境异常，请自查设备！" + pair.second, Toast.LENGTH_LONG).show();
            return;
        }

        // 播放奖励视频
        PlayManager.getInstance().startVideo(AdCodeManager.getInstance().getRewardCode(), false, new OnPlayListener() {
            // A null result counts as an invalid playback and only shows a retry toast; nothing is
            // reported.
            @Override
            public void onClose(Result result) {
                // 判定是否播放，完成任务；
                if (result != null) {
                    // 防刷
                    final Pair<Boolean, String> pair = DeviceUtils.isRiskDevice();
                    // 存在异常
                    if (pair.first) {
                        // The second check repeats the pre-play check after the video, so a risk
                        // found at close time also suppresses the report.
                        Toast.makeText(App.getInstance().getApplicationContext(),
                                "检测到您的手机环境异常，请自查设备！" + pair.second, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Without a listener, the video still plays but its result is dropped.
                    if (null != mEventListener) {
                        // 获取观看时间
                        final int playTime = getPlayerTime(start);

                        // 获取code
                        String code = AppUtils.getValueFromJson(result.getCustomData(), "code");

                        // 获取最新的cpm
                        String cpm = AppUtils.getValueFromJson(result.getCpmInfo(), "price");

                        // 传递事件
                        mEventListener.onReceiveEvent(code, cpm, result.getCpmInfo(),
                                RewardTaskManager.getInstance().parseAdSource(result.getPlatformId()), playTime, time, isWindow);
                    }
                } else {
                    Toast.makeText(getContext(), "无效播放，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取观看时长（秒）
     */
    private int getPlayerTime(long t) {
        // Integer division truncates, so 12,999 ms elapsed gives 12 seconds.
        long playTime = System.currentTimeMillis() - t;
        int time;
        try {
            time = (int) (playTime / 1000);
        } catch (Throwable e) {
            time = 0;
        }
        return time;
    }

    /**
     * 领取奖励加载中
     */
    public void receiveStatus(int type) {
        ((TextView) findViewById(R.id.dialog_receive))
                .setText(1 == type ? "元宝领取中..." : "立即得元宝");
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setReceiveEventListener(OnReceiveEventListener listener) {
        this.mEventListener = listener;
    }
}
