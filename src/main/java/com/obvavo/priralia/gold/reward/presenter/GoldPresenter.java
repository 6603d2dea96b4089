/*
 * Runs the two network calls of the gold reward flow and reports their outcomes to the attached
 * view. getGoldCode fetches a reward code and receiveGoldReward redeems one. Each shows loading
 * first, runs the request on the io scheduler and delivers results on the Android main thread.
 * Every callback checks mView for null because the view may have been detached while the request
 * was in flight. The third argument to showError tags which call failed: "1" for the code fetch
 * and "2" for the claim.
 */
package com.obvavo.priralia.gold.reward.presenter;

import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.data.GoldCode;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.priralia.gold.reward.contract.GoldContract;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GoldPresenter extends RxBasePresenter<GoldContract.View> {

    public void getGoldCode() {
        if (mView != null) {
            mView.showLoading();
        }
        RetrofitHelper.getRetrofitInstance().create(GoldContract.Api.class)
                .getGoldCode("v2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GoldCode>(App.getInstance().getApplicationContext(), "code获取中...") {
                    @Override
                    public void onSuccess(BaseBean<GoldCode> response) {
                        if (mView != null) {
                            // A success response with no data is still reported as an error, with
                            // code 0 and a fixed message, so the view's loading dialog is closed
                            // either way.
                            if (response.getData() != null) {
                                mView.showGoldCode(response.getData());
                            } else {
                                mView.showError(0, "未知错误", "1");
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseBean baseBean) {
                        // The base observer's own failure handling runs first, and the view then
                        // gets the server's code and message.
                        super.onFailed(baseBean);
                        if (mView != null) {
                            mView.showError(baseBean.getCode(), baseBean.getMessage(), "1");
                        }
                    }
                });
    }

    public void receiveGoldReward(String gold_code) {
        if (mView != null) {
            mView.showLoading();
        }
        // Redeeming uses the three-argument overload of the same Api method, passing the code that
        // getGoldCode delivered to the view.
        RetrofitHelper.getRetrofitInstance().create(GoldContract.Api.class)
                .getGoldCode("v2", gold_code, "3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Reward>(App.getInstance().getApplicationContext(), "奖励领取中...") {
                    @Override
                    public void onSuccess(BaseBean<Reward> response) {
                        if (mView != null) {
                            if (response.getData()!= null) {
                                mView.showReward(response.getData());
                            } else {
                                mView.showError(0, "未知错误", "2");
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseBean baseBean) {
                        super.onFailed(baseBean);
                        if (mView != null) {
                            mView.showError(baseBean.getCode(), baseBean.getMessage(), "2");
                        }
                    }
                });
    }
}
