/*
 * Runs one coin claim from start to finish. receiveCoin shows a reward dialog, and that dialog's
 * receive event sends the claim through ApiPresenter. On success the reward dialog is dismissed
 * and a result dialog shows the coins; dismissing the result dialog calls success, which reports
 * the server's video-ad and tap-check flags. The context, dialog, interstitial flag and listener
 * are kept in fields for the whole claim, so each claim should use its own instance. The listener
 * is cleared before it is called, so it hears onReceive or onError at most once.
 */
package com.obvavo.priralia.gold;

import android.content.Context;
import android.content.DialogInterface;

import com.lorretec.support.mag.TableScreenManager;
import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.data.GoldReceive;
import com.obvavo.priralia.gold.reward.view.NewGoldRewardDialog;
import com.obvavo.priralia.gold.task.manager.TipsUtils;
import com.obvavo.priralia.index.presenter.ApiPresenter;
import com.obvavo.priralia.index.view.AnswerRewardDialog;
import com.obvavo.priralia.manager.AdCodeManager;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.keystore.Constant;
import com.obvavo.keystore.listener.OnNetCallBackListener;

public class ReceiveCoin {
    private static final String TAG = "ReceiveCoin";
    private Context mContext;
    private NewGoldRewardDialog mGoldDialog;
    private boolean mShowInsert;
    private OnReceiveCoinListener mCoinListener;

    /**
     * Defaults to showing the interstitial and to no tap check before the video.
     */
    public void receiveCoin(Context context, String coin, String money, ReceiveCoin.OnReceiveCoinListener listener) {
        receiveCoin(context, coin, money, true, false, listener);
    }

    /**
     * The verify flag is passed to the dialog through setRewardCoupon, and the insert flag decides
     * whether an interstitial appears right after the dialog shows.
     */
    public void receiveCoin(Context context, String coin, String money, boolean insert, boolean verify, OnReceiveCoinListener listener) {
        this.mContext = context;
        this.mCoinListener = listener;
        this.mShowInsert = insert;
        try {
            mGoldDialog = new NewGoldRewardDialog(mContext);
            mGoldDialog.setRewardCoupon(coin, money, verify);
            mGoldDialog.setReceiveEventListener(new NewGoldRewardDialog.OnReceiveEventListener() {
                @Override
                public void onReceiveEvent(String code, String price, String cpm, String source, int time, long click, boolean isWindow) {
                    // The receive status is set to 1 before the request and back to 0 in both
                    // callbacks.
                    mGoldDialog.receiveStatus(1);
                    ApiPresenter.receiveCoin(code, price, cpm, source, time, click, isWindow, new OnNetCallBackListener() {
                        @Override
                        public void onSuccess(Object o) {
                            mGoldDialog.receiveStatus(0);
                            // The cast assumes the success callback for this request delivers a
                            // GoldReceive.
                            GoldReceive receive = (GoldReceive) o;
                            mGoldDialog.dismiss();
                            showGoldSuccessDialog(receive.getReward_coin());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure only a toast is shown: the dialog stays open and the
                            // listener is not told, so the user can tap again.
                            mGoldDialog.receiveStatus(0);
                            TipsUtils.getInstance().showSysToast(msg);
                        }
                    });
                }
            });
            mGoldDialog.show();
            // The interstitial shows once per claim: here, so success() does not show it again.
            // Both places skip debug builds.
            if (mShowInsert && !App.getInstance().isDebug()) {
                TableScreenManager.getInstance().showInsert(AdCodeManager.getInstance().getInsertCode(), true, null);
                mShowInsert = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            error(e.getMessage());
        }
    }

    private void showGoldSuccessDialog(GoldReceive.RewardCoinDTO coinDTO) {
        try {
            // The getters turn a null or empty flag into "0", so only an exact "1" makes a flag
            // true.
            boolean showVideoAd = "1".equals(coinDTO.getShow_video_ad());
            boolean isVerify = "1".equals(coinDTO.getClick_verify());
            AnswerRewardDialog answerRewardDialog = AnswerRewardDialog.getInstance(AppUtils.getActivity(mContext));
            answerRewardDialog.setData(coinDTO.getReward_coin()).showDialog();
            // The listener result is delivered on dismissal, so the caller hears of success only
            // after the user closes the result dialog.
            answerRewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    success(showVideoAd, isVerify);
                }
            });
            answerRewardDialog.show();
            // The cached balance is replaced with the server's my_money, then money observers are
            // notified so other screens refresh.
            UserManager.getInstance().setCoin_money(coinDTO.getMy_money());
            ApplicationManager.getInstance().observerUpdata(Constant.OBSERVER_MONEY);
        } catch (Throwable e) {
            e.printStackTrace();
            error(e.getMessage());
        }
    }

    private void success(boolean showVideoAd, boolean isVerify) {
        if (mCoinListener != null) {
            // The field is cleared before the call, so a second dismissal or a re-entrant call
            // cannot notify twice.
            OnReceiveCoinListener temp = mCoinListener;
            mCoinListener = null;
            temp.onReceive(showVideoAd, isVerify);
        }
        //只有正式版展示插屏广告
        if (mShowInsert && !App.getInstance().isDebug()) {
            TableScreenManager.getInstance().showInsert(AdCodeManager.getInstance().getInsertCode(), true, null);
        }
    }

    private void error(String msg) {
        if (mCoinListener != null) {
            OnReceiveCoinListener temp = mCoinListener;
            mCoinListener = null;
            temp.onError(msg);
        }
    }

    /**
     * For a given claim, at most one of these two methods is called.
     */
    public interface OnReceiveCoinListener {
        void onReceive(boolean show, boolean verify);

        void onError(String msg);
    }
}
