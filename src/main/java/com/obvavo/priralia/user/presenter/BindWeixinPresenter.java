/*
 * Sends a WeChat authorization to the server in one of two forms: a single auth code, or an info
 * string with a code and a state. In both forms the first argument is Base64-encoded from its
 * bytes in the platform default charset before the request is sent. The call runs on an IO thread,
 * and the view receives either authSucess, or authFailed with the server code and message. Neither
 * method checks or sets isLoading, so each repeated call sends its own request.
 */
package com.obvavo.priralia.user.presenter;

import com.google.gson.JsonObject;
import com.obvavo.priralia.user.contract.BindWeixinContract;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.keystore.utils.Base64;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class BindWeixinPresenter extends RxBasePresenter<BindWeixinContract.View> {
    /**
     * authCode must not be null, because getBytes is called on it directly.
     */
    public void auth(String authCode) {
        Observable observable = RetrofitHelper.getRetrofitInstance()
                .create(BindWeixinContract.Apis.class)
                .auth(Base64.encode(authCode.getBytes()));

        // observeOn comes before subscribeOn here, but subscribeOn still moves the request to the
        // IO thread wherever it sits in the chain. The callbacks arrive on the main thread.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<JSONObject>(mContext) {
                    @Override
                    public void onSuccess(BaseBean<JSONObject> bean) {
                        if (mView!= null){
                            mView.authSucess();
                        }
                    }

                    @Override
                    public void onFailed(BaseBean<JSONObject> bean) {
                        super.onFailed(bean);
                        if (mView != null){
                            mView.authFailed(bean.getCode(), bean.getMessage());
                        }
                    }
                });
    }

    /**
     * This follows the same flow as the one-argument form. Only info is encoded; code and state go
     * to the API as given.
     */
    public void auth(String info, String code, String state) {
        Observable observable = RetrofitHelper.getRetrofitInstance()
                .create(BindWeixinContract.Apis.class)
                .auth(Base64.encode(info.getBytes()), code, state);

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<JsonObject>(mContext) {
                    @Override
                    public void onSuccess(BaseBean<JsonObject> bean) {
                        if (mView!= null){
                            mView.authSucess();
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        super.onFailed(bean);
                        if (mView != null){
                            mView.authFailed(bean.getCode(), bean.getMessage());
                        }
                    }
                });
    }
}
