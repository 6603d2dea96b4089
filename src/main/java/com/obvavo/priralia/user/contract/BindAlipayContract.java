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
        /**
         * The Java parameter names differ from the form keys: real_name is sent as alipay_name and
         * real_code as alipay_account.
         */
        @POST("user/bind_alipay")
        @FormUrlEncoded
        Observable<BaseBean<JsonObject>> bindAlipay(@Field("alipay_name") String real_name, @Field("alipay_account") String real_code);
    }

    interface View extends BaseContract.BaseView {
        /**
         * Receives the data object of the response as is.
         */
        void showResult(JsonObject jsonObject);
    }
}
