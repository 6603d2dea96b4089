/*
 * Declares a POST to coin_video/withdrawals_record that returns a WithdrawalRecordBean. The view
 * receives the ListBean entries that WithdrawalRecordAdapter renders, an empty-list state, or an
 * error code and message.
 */
package com.obvavo.priralia.user.contract;

import com.obvavo.priralia.user.bean.WithdrawalRecordBean;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.stillness.BaseContract;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.POST;

public interface WithdrawalRecordContract {
    interface Apis {
        /**
         * Takes no parameters, so no form encoding annotation is declared.
         */
        @POST("coin_video/withdrawals_record")
        Observable<BaseBean<WithdrawalRecordBean>> getWithdrawalRecord();
    }

    interface View extends BaseContract.BaseView {
        void showRecordLists(List<WithdrawalRecordBean.ListBean> list);

        void showListsEmpty();

        void showListsError(int code, String message);
    }
}
