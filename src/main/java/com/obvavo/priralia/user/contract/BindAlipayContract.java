/*
 * Declares the form-encoded POST to user/bind_alipay, which sends an account name and an account
 * number. It also declares the view callback that receives the returned JsonObject.
 */
package com.obvavo.priralia.user.contract;

import com.google.gson.JsonObject;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BindAlipayContract {
    interface Apis {
        @POST("user/bind_alipay")
        @FormUrlEncoded
        Observable<BaseBean<JsonObject>> bindAlipay(@Field("alipay_name") String name, @Field("alipay_account") String account);
    }

    interface View extends BaseContract.BaseView {
        void showResult(JsonObject jsonObject);
    }
}
