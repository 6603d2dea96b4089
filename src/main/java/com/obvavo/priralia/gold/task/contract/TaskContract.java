/*
 * Declares MVP view callbacks for loading, reward and error states, plus Retrofit form-encoded
 * POST endpoints. Each endpoint returns an Observable of BaseBean<Reward> and is resolved against
 * the Retrofit base URL.
 */
package com.obvavo.priralia.gold.task.contract;

import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TaskContract {

    interface View extends BaseContract.BaseView {

        void showLoading();

        void showReward(Reward reward);

        void showError(int code, String msg);

    }

    interface Api {

        /**
         * Sends game_version and op_type as form fields.
         */
        @FormUrlEncoded
        @POST("answer/report_statistics")
        Observable<BaseBean<Reward>> reportEvent(
                @Field("game_version") String gameVersion,
                @Field("op_type") String opType
        );

        /**
         * Sends only game_version.
         */
        @FormUrlEncoded
        @POST("answer/answer_cpm")
        Observable<BaseBean<Reward>> finishTask(
                @Field("game_version") String gameVersion
        );

    }

}
