/*
 * Fetches the current quiz question and submits answers through the AnswerContract.Api Retrofit
 * service. Each call runs on the IO scheduler and delivers its result on the Android main thread
 * to the attached AnswerContract.View. Both requests use a BaseObserver that carries a loading
 * message, and both report failures to the view through showError. Only the question fetch is
 * guarded against overlapping calls, using the inherited isLoading flag.
 */
package com.obvavo.priralia.index.presenter;

import com.obvavo.priralia.index.bean.AnswerData;
import com.obvavo.priralia.index.contract.AnswerContract;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AnswerPresenter extends RxBasePresenter<AnswerContract.View> {

    public void getAnswerInfo() {
        // A fetch that starts while another is in flight is dropped. isLoading is cleared in both
        // onSuccess and onFailed, so fetching is allowed again once a request ends either way.
        if (isLoading) {
            return;
        }
        isLoading = true;
        RetrofitHelper.getRetrofitInstance().create(AnswerContract.Api.class)
                .getAnswerIndex("v2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AnswerData>(mContext,"获取题目中,请稍等...") {
                    @Override
                    public void onSuccess(BaseBean<AnswerData> bean) {
                        isLoading = false;
                        // The reply is dropped when no view is attached. A null payload is
                        // reported as error code 0, which AnswerFragment.showError shows as a
                        // toast rather than an error view.
                        if(mView!=null) {
                            if(bean.getData()!=null) {
                                mView.showAnswers(bean.getData());
                            }else{
                                mView.showError(0,"题目为空");
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        // BaseObserver's own failure handling runs first, then the server code and
                        // message go to the view.
                        super.onFailed(bean);
                        isLoading = false;
                        if (mView != null) {
                            mView.showError(bean.getCode(),bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the chosen option for question no_id. The parameter order here is (no_id, choice), the
     * reverse of AnswerFragment.answer(choice, no_id).
     */
    public void answer(String no_id, String choice) {
        RetrofitHelper.getRetrofitInstance().create(AnswerContract.Api.class)
                .answer("v3",no_id,choice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AnswerData>(mContext,"答题中,请稍等...") {
                    @Override
                    public void onSuccess(BaseBean<AnswerData> bean) {
                        // Unlike getAnswerInfo, the payload is passed on without a null check.
                        if(mView!=null) {
                            mView.showAnswerResult(bean.getData());
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        super.onFailed(bean);
                        if (mView != null) {
                            mView.showError(bean.getCode(),bean.getMessage());
                        }
                    }
                });
    }
}
