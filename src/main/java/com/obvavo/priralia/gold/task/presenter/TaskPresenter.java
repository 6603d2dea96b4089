/*
 * Sends the task-completion request for the task screen and hands the result back to the attached
 * view. finishTask returns at once while the inherited isLoading flag is set, otherwise sets it,
 * shows the view's loading state, builds the API from the shared Retrofit instance, runs the call
 * on an IO thread and delivers the result on the main thread. Both callbacks clear isLoading
 * before touching the view and skip the view when mView is null.
 */
package com.obvavo.priralia.gold.task.presenter;

import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.priralia.gold.task.contract.TaskContract;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TaskPresenter extends RxBasePresenter<TaskContract.View> {

    public void finishTask(){
        // Without this guard a repeated call would start a second settlement request while the
        // first is still running.
        if (isLoading){
            return;
        }
        isLoading = true;
        mView.showLoading();
        TaskContract.Api mApi = RetrofitHelper.getRetrofitInstance().create(TaskContract.Api.class);
        mApi.finishTask("v2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Reward>(App.getInstance().getApplicationContext(),"奖励结算中...") {
                    @Override
                    public void onSuccess(BaseBean<Reward> response) {
                        // isLoading is cleared before the null check, so a detached view still
                        // lets the next finishTask call go through.
                        isLoading = false;
                        if (null != mView ) {
                            // A success response whose data is null is still shown to the view as
                            // an error with code 0.
                            if (null != response.getData()){
                                mView.showReward(response.getData());
                            }else {
                                mView.showError(0,"结算错误");
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseBean response) {
                        super.onFailed(response);
                        isLoading = false;
                        if (null != mView) {
                            // The error code and message shown are taken straight from the failed
                            // response.
                            mView.showError(response.getCode(),response.getMessage());
                        }
                    }
                });
    }
}
