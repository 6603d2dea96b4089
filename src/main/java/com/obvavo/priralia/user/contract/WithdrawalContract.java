/*
 * Declares the form-encoded POST that sends a money_id to coin_video/with_draw_coin and returns a
 * WithdrawalBean. The view can show account info or a success with money, balance and title. It
 * can also prompt for a verify code, a WeChat or mobile binding, or WeChat auth with a code, or
 * show an error message.
 */
package com.obvavo.priralia.user.contract;

import com.obvavo.priralia.user.bean.WithdrawalBean;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WithdrawalContract {
    interface Apis {
        @POST("coin_video/with_draw_coin")
        @FormUrlEncoded
        Observable<BaseBean<WithdrawalBean>> withdrawInfo(@Field("money_id") String moneyId);

    }

    interface View extends BaseContract.BaseView {
        void showAcountInfo(WithdrawalBean data);

        void withdrawSuccess(String money, String balance, String title);

        void needVerifyCode();

        void wxNotBind();

        void mobileNotBind();

        void authWXWithCode();

        void showErrorView(String msg);


    }
}
