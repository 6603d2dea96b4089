/*
 * A static helper that reports a reward-video coin claim to UserApi.receiveCoin and hands the
 * GoldReceive result to a listener supplied by the caller. The int and long arguments are sent as
 * decimal strings, and the suspension flag is sent as "1" or "0". The request runs on the IO
 * scheduler and the listener is called on the main thread. When the listener is null, the outcome
 * is discarded.
 */
package com.obvavo.priralia.index.presenter;

import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.data.GoldReceive;
import com.obvavo.priralia.index.contract.UserApi;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class ApiPresenter {

    public static void receiveCoin(String videoCode, String cpm, String cpmExtra, String adSource, int previewTime, long clickTime, boolean suspension, OnNetCallBackListener callBackListener) {
        RetrofitHelper.getRetrofitInstance().create(UserApi.class)
                .receiveCoin(videoCode, cpm, cpmExtra, adSource, previewTime + "", clickTime + "", suspension ? "1" : "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GoldReceive>(App.getInstance().getApplicationContext(), "获取题目中,请稍等...") {
                    @Override
                    public void onSuccess(BaseBean<GoldReceive> bean) {
                        if (callBackListener != null) {
                            callBackListener.onSuccess(bean.getData());
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        // Unlike AnswerPresenter, super.onFailed is not called here, so the
                        // failure goes only to the listener.
                        if (callBackListener != null) {
                            callBackListener.onFailure(bean.getCode(), bean.getMessage());
                        }
                    }
                });
    }

}
