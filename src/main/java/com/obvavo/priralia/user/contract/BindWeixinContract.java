/*
 * Declares two form-encoded POSTs that bind a WeChat payment account, plus view callbacks for
 * success, or for failure with a code and message.
 */
package com.obvavo.priralia.user.contract;

import com.google.gson.JsonObject;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BindWeixinContract {
    interface Apis {
        /**
         * Sends auth_info along with a mobile number and a code.
         */
        @POST("user/bind_weixinpay")
        @FormUrlEncoded
        Observable<BaseBean<JsonObject>> auth(@Field("auth_info") String auth_info, @Field("mobile") String mobile, @Field("code") String code);

        /**
         * This overload is chosen by argument count: passing only auth_info goes to the no-phone
         * endpoint, and its result is typed as org.json JSONObject rather than Gson JsonObject.
         */
        @POST("user/bind_weixinpay_nonephone")
        @FormUrlEncoded
        Observable<BaseBean<JSONObject>> auth(@Field("auth_info") String auth_info);
    }

    interface View extends BaseContract.BaseView {
        void authSucess();

        void authFailed(int code, String message);
    }
}
