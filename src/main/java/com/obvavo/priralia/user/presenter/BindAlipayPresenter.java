/*
 * Sends a name and an ID to the Alipay binding endpoint on an IO thread and delivers the outcome
 * on the main thread. On success the response data goes to the attached view; on failure the
 * server message is shown as a toast. The inherited isLoading flag blocks a second request until
 * the first one answers.
 */
package com.obvavo.priralia.user.presenter;

import com.google.gson.JsonObject;
import com.obvavo.priralia.user.contract.BindAlipayContract;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindAlipayPresenter extends RxBasePresenter<BindAlipayContract.View>{
    public void bindAlipay(String name, String id){
        // A call made while a request is still pending is dropped silently, not queued.
        if (isLoading){
            return;
        }
        isLoading = true;
        Observable observable = RetrofitHelper.getRetrofitInstance()
                .create(BindAlipayContract.Apis.class)
                .bindAlipay(name, id);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonObject>(mContext) {
                    @Override
                    public void onSuccess(BaseBean<JsonObject> bean) {
                        // The flag is cleared in both callbacks even when the view has gone, so
                        // later calls are not blocked.
                        isLoading = false;
                        if (mView != null) {
                            mView.showResult(bean.getData());
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        super.onFailed(bean);
                        isLoading = false;
                        ToastUtils.showToast(bean.getMessage());

                    }
                });
    }
}
