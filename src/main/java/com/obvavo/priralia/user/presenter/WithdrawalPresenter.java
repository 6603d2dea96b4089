/*
 * Runs a single request that either fetches withdrawal account details or, when given a money id,
 * performs the withdrawal, then routes the reply to the view. On success the view shows the
 * account data and, for a withdrawal, receives the amount along with the limit and title from the
 * response. On failure the view's loading state ends, the message is toasted, and known result
 * codes are mapped to the next step the user needs: binding WeChat, binding a mobile number,
 * entering a verification code, or authorizing WeChat for a code. Any other code shows an error
 * view.
 */
package com.obvavo.priralia.user.presenter;

import android.text.TextUtils;

import com.obvavo.priralia.user.bean.WithdrawalBean;
import com.obvavo.priralia.user.contract.WithdrawalContract;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.Constant;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads withdrawal account info for moneyId. When moneyId is non-empty, it also reports the
 * withdrawal of money as done.
 */
public class WithdrawalPresenter extends RxBasePresenter<WithdrawalContract.View> {
    /**
     * The isLoading parameter is separate from the presenter's field. The parameter is only handed
     * to BaseObserver, while this.isLoading is the guard against overlapping requests.
     */
    public void withdrawal(boolean isLoading, String moneyId, String money){
        if (this.isLoading){
            return;
        }
        this.isLoading = true;
        // moneyId is the only value sent. money is not part of the request and is only echoed back
        // to the view on success.
        Observable observable = RetrofitHelper.getRetrofitInstance()
                .create(WithdrawalContract.Apis.class)
                .withdrawInfo(moneyId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WithdrawalBean>(mContext, isLoading) {
                    @Override
                    public void onSuccess(BaseBean<WithdrawalBean> bean) {
                        WithdrawalPresenter.this.isLoading = false;
                        if (mView != null){
                            mView.showAcountInfo(bean.getData());
                            // With a null or empty moneyId this is an info query only and
                            // withdrawSuccess is never called. The line below needs bean.getData()
                            // to be non-null.
                            if (!TextUtils.isEmpty(moneyId)) {
                                mView.withdrawSuccess(money, bean.getData().getLimit_amount(), bean.getData().getWithdraw_title());
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseBean<WithdrawalBean> bean) {
                        super.onFailed(bean);
                        WithdrawalPresenter.this.isLoading = false;
                        if (mView != null){
                            mView.complete();
                            ToastUtils.showLongToast(bean.getMessage());
                            // The codes are tested in order and only the first match acts.
                            // complete and the toast run before any of these checks.
                            if (bean.getCode() == Constant.RESULT_WX_NOT_BIND) {
                                //没有绑定微信
                                mView.wxNotBind();
                            } else if (bean.getCode() == Constant.RESULT_MOBILE_NOT_BIND) {
                                //没有验证手机号
                                mView.mobileNotBind();
                            } else if (bean.getCode() == Constant.WITHDRAWAL_VERIFY_CODE) {
                                //需要验证码
                                mView.needVerifyCode();
                            } else if (bean.getCode() == Constant.BIND_WX_WITH_CODE) {
                                //需要授权微信获取code
                                mView.authWXWithCode();
                            } else {
                                mView.showErrorView(bean.getMessage());
                            }
                        }
                    }
                });
    }
}
