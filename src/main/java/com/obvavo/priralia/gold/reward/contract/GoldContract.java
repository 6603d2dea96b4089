/*
 * Pairs the view callbacks for the reward flow with the Retrofit endpoints it calls. Both
 * endpoints are form-encoded POSTs that return RxJava Observables of BaseBean, so the caller
 * subscribes and the results go to showGoldCode or showReward, with failures going to showError.
 */
package com.obvavo.priralia.gold.reward.contract;

import com.obvavo.priralia.gold.data.GoldCode;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GoldContract {
    /**
     * showError passes along a type string next to the code and message, so a view can tell which
     * request failed.
     */
    interface View extends BaseContract.BaseView {
        void showGoldCode(GoldCode goldCode);

        void showReward(Reward reward);

        void showLoading();

        void showError(int code, String msg, String type);
    }

    /**
     * The two methods overload one name and differ only in arguments: game_version alone fetches a
     * GoldCode, while game_version with code and type fetches a Reward.
     */
    interface Api {
        /**
         * 预请求，获取红包数据
         */
        @POST("task/game_red_packet")
        @FormUrlEncoded
        Observable<BaseBean<GoldCode>> getGoldCode(@Field("game_version") String gameVersion);

        /**
         * 主请求，获取红包
         */
        @POST("task/game_red_award")
        @FormUrlEncoded
        Observable<BaseBean<Reward>> getGoldCode(@Field("game_version") String gameVersion, @Field("code") String code, @Field("type") String type);
    }

}
