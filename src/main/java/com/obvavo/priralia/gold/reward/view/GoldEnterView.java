/*
 * An image that drives the gold reward flow as the presenter's view. A click either fetches a
 * reward code through GoldPresenter or, when one is already held, opens GoldRewardDialog. When the
 * dialog signals a positive event the held code is redeemed, and a successful redemption clears
 * the code, shows the reward and updates the user's coin balance. mRewardCode and mRewardCoupon
 * persist between clicks until a reward is claimed or showError sees code 1203. The presenter is
 * attached in the constructor and on each window attach, and detached when the view leaves its
 * window.
 */
package com.obvavo.priralia.gold.reward.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvavo.priralia.gold.data.GoldCode;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.priralia.gold.reward.contract.GoldContract;
import com.obvavo.priralia.gold.reward.presenter.GoldPresenter;
import com.obvavo.priralia.gold.task.manager.AdLogger;
import com.obvavo.priralia.index.view.AnswerRewardDialog;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.LoadingProgressDialog;
import com.obvavo.keystore.Constant;
import com.obvavo.stillness.BaseDialog;

public class GoldEnterView extends AppCompatImageView implements GoldContract.View {
    private GoldPresenter mPresenter;
    private LoadingProgressDialog mProgressView;
    private GoldRewardDialog mDialog;
    private String mRewardCoupon;
    private String mRewardCode;

    public GoldEnterView(Context context) {
        this(context, null);
    }

    public GoldEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLogger.getInstance().reportEvent("1");
                // With no stored code the click only starts a fetch; the dialog opens later from
                // showGoldCode if the server returns a non-empty code.
                if (TextUtils.isEmpty(mRewardCode)) {
                    onRefresh();
                } else {
                    showRewardDialog();
                }
            }
        });
        mPresenter = new GoldPresenter();
        mPresenter.attachView(this, getContext());
    }

    private void showRewardDialog() {
        // Each call builds a fresh dialog and replaces mDialog. Any failure while building or
        // showing it is printed and swallowed.
        try {
            mDialog = new GoldRewardDialog(getContext());
            mDialog.setRewardCoupon(mRewardCoupon);
            mDialog.setOnEventListener(new BaseDialog.OnEventListener() {

                @Override
                public void onEvent(int value) {
                    // GoldRewardDialog fires 1 after an ad closes with an ad code; only positive
                    // values start the claim.
                    if (value > 0) {
                        if (mPresenter != null) {
                            mPresenter.receiveGoldReward(mRewardCode);
                        }
                    }
                }
            });
            mDialog.show();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void showErrorView() {

    }

    /**
     * 请求失败时执行，code过期时清空已保存的code
     *
     * @param code 错误码
     * @param msg  错误信息
     * @param type [1-code获取;2-领取]
     */
    @Override
    public void showError(int code, String msg, String type) {
        closeLoading();
        ToastUtils.showCenterLong(msg);
        // Clearing both fields makes the next click call onRefresh instead of reopening the dialog
        // with the old code.
        if (1203 == code) {
            mRewardCode = null;
            mRewardCoupon = null;
        }
    }

    /**
     * 获取code成功时执行
     */
    @Override
    public void showGoldCode(GoldCode data) {
        String reward_code = data.getReward_code();
        closeLoading();
        // An empty reward code closes loading without opening anything, and nothing is stored, so
        // the next click fetches again.
        if (!TextUtils.isEmpty(reward_code)) {
            mRewardCoupon = new StringBuilder(data.getReward_coupon()).toString();
            mRewardCode = new StringBuilder(reward_code).toString();
            showRewardDialog();
        }
    }

    /**
     * 领取奖励成功时执行
     */
    @Override
    public void showReward(Reward data) {
        closeLoading();
        if (mDialog != null) {
            // The listener is cleared before dismissing so a later event from this dialog instance
            // no longer reaches the presenter.
            mDialog.setOnEventListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        mRewardCode = null;
        mRewardCoupon = null;
        AnswerRewardDialog.getInstance(AppUtils.getActivity(getContext()))
                .setData(data.getReward_coupon())
                .showDialog();
        UserManager.getInstance().setCoin_money(data.getCoupon_amount());
        ApplicationManager.getInstance().observerUpdata(Constant.OBSERVER_MONEY);
    }

    /**
     * 开始请求code和领取时执行
     */
    @Override
    public void showLoading() {
        showLoading("元宝领取中...");
    }

    private void showLoading(String msg) {
        // The progress dialog is created lazily, cannot be cancelled by back or an outside touch,
        // and is reused until closeLoading discards it.
        if (mProgressView == null) {
            mProgressView = new LoadingProgressDialog(getContext());
            mProgressView.setCancelable(false);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        mProgressView.setMessage(msg);
        mProgressView.show();
    }

    @Override
    public void complete() {

    }

    private void closeLoading() {
        // Only a showing dialog is dismissed and dropped; one that is not showing is kept for the
        // next showLoading.
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }

    private void onRefresh() {
        if (mPresenter != null) {
            mPresenter.getGoldCode();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.attachView(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The presenter lets go of this view while it is off the window; its callbacks check it.
        mPresenter.detachView();
        // The loading and reward dialogs are closed here so neither stays on screen after the view
        // leaves its window.
        closeLoading();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDetachedFromWindow();
    }
}
