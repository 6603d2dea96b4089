/*
 * A dialog that offers gold for watching a rewarded video and signals its owner once the video has
 * been watched. Its reward button opens a GoldLoadingView for two seconds, then plays the video
 * through PlayManager. When the video closes with a non-empty ad code, the dialog fires onEvent(1)
 * on its event listener. While the dialog is shown a light image rotates continuously, and dismiss
 * stops that animation.
 */
package com.obvavo.priralia.gold.reward.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.support.listener.OnPlayListener;
import com.lorretec.support.mag.PlayManager;
import com.lorretec.support.mode.Result;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.manager.TipsUtils;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.stillness.BaseDialog;

public class GoldRewardDialog extends BaseDialog {

    private static final String TAG = "GoldRewardDialog";
    private ObjectAnimator mAnimator;

    public GoldRewardDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_gold_reward);
        setDialogCancelable(true);
        setDialogCanceledOnTouchOutside(true);
        setDialogMatcParentWidth();
    }

    @Override
    public void initViews() {
        findViewById(R.id.dialog_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ((TextView) findViewById(R.id.dialog_title)).setText("看广告得元宝，赚多少提多少");
        ((TextView) findViewById(R.id.dialog_tag)).setText("最高");
        ((TextView) findViewById(R.id.dialog_receive)).setText("立即得元宝");
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_reward) {
                    ready();
                }
            }
        };
        findViewById(R.id.dialog_reward).setOnClickListener(mClickListener);
    }

    @Override
    public void show() {
        super.show();
        ImageView mLight = findViewById(R.id.iv_animator);
        // One full turn every 3000 ms, with a linear interpolator and infinite repeats, gives a
        // steady spin that only stops when dismiss cancels it.
        mAnimator = ObjectAnimator.ofFloat(mLight, "rotation", 0.0F, 360.0F);
        mAnimator.setDuration(3000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    @Override
    public void dismiss() {
        if (mAnimator != null) {
            // Cancelling before the dialog closes keeps an infinite animator from running on a
            // view that is no longer shown.
            mAnimator.cancel();
            mAnimator = null;
        }
        super.dismiss();
    }

    /**
     * Writes the coupon with a leading plus sign, so "50" is shown as "+50".
     */
    public void setRewardCoupon(String coupon) {
        ((TextView) findViewById(R.id.dialog_gold)).setText(String.format("+%s", coupon));
    }

    private void ready() {
        try {
            GoldLoadingView mLoadingView = new GoldLoadingView(getContext());
            mLoadingView.setMessage("数据飞快加载中，稍等下…");
            mLoadingView.setOnProgressListener(new GoldLoadingView.OnProgressListener() {
                @Override
                public void onFinish(int code, String msg) {
                    // ready calls finish() right after show, which leaves the code at -1, so the
                    // timed dismiss normally leads straight to the video; any other code shows a
                    // toast instead.
                    if (-1 == code) {
                        playVideo();
                    } else {
                        ToastUtils.showCenterLong("播放失败:" + msg);
                    }
                }
            });
            mLoadingView.show();
            mLoadingView.finish();
        } catch (Throwable th) {
            th.printStackTrace();
            // If the loading dialog cannot be created or shown, the video is started anyway.
            playVideo();
        }
    }

    private void playVideo() {
        PlayManager.getInstance().startVideo(AdCodeManager.getInstance().getRewardCode(), false, new OnPlayListener() {

            @Override
            public void onShow() {
                TipsUtils.getInstance().showTips();
            }

            @Override
            public void onError(int code, String msg, String id) {
                ToastUtils.showCenterLong("视频播放失败:" + msg);
            }

            @Override
            public void onClose(Result result) {
                TipsUtils.getInstance().hideTips(null);
                // Only a close that carries a non-empty ad code counts as watched. A null result
                // or an empty code hides the tips without notifying the listener.
                if (result != null && !TextUtils.isEmpty(result.getAdCode())) {
                    if (mOnEventListener != null) {
                        mOnEventListener.onEvent(1);
                    }
                }
            }
        });
    }
}
