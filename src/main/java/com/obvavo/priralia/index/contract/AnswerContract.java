/*
 * Pairs the answer-game Retrofit endpoints with the view callbacks that show their results. Both
 * calls send game_version as a form field and return AnswerData wrapped in BaseBean.
 */
package com.obvavo.priralia.index.contract;

import com.obvavo.priralia.index.bean.AnswerData;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AnswerContract {

    interface Api {

        @FormUrlEncoded
        @POST("answer/index")
        Observable<BaseBean<AnswerData>> getAnswerIndex(@Field("game_version") String gameVersion);

        /**
         * The checkpoint and the chosen answer index are sent as strings, so their format is set
         * by the caller.
         */
        @FormUrlEncoded
        @POST("answer/reward")
        Observable<BaseBean<AnswerData>> answer(@Field("game_version") String gameVersion,
                                                @Field("checkpoint_id") String checkpointId,
                                                @Field("answer_index") String answer_index);
    }

    /**
     * Receives results for display; showError carries a numeric code and a message separately.
     */
    interface View extends BaseContract.BaseView {

        void showAnswers(AnswerData data);

        void showAnswerResult(AnswerData data);

        void showError(int error, String message);

    }

}
