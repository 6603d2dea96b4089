/*
 * Fetches the user's withdrawal records and gives the view a list with a header entry inserted
 * before each run of records that share a group; otherwise it shows an empty or error state. The
 * inherited isLoading flag blocks overlapping fetches. preHandleList walks the list once in order
 * and uses the date field as its running group.
 */
package com.obvavo.priralia.user.presenter;

import android.content.Context;

import com.obvavo.priralia.user.bean.WithdrawalRecordBean;
import com.obvavo.priralia.user.contract.WithdrawalRecordContract;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.stillness.RxBasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalRecordPresenter  extends RxBasePresenter<WithdrawalRecordContract.View> {
    /**
     * Holds the last group seen while a loaded list is prepared; each load starts afresh.
     */
    private String date = "";

    /**
     * BaseObserver receives the context passed to this method, not the presenter's attached one.
     */
    public void getWithdrawalRecord(Context context) {
        if (isLoading){
            return;
        }
        isLoading = true;
        Retrofit retrofit = RetrofitHelper.getRetrofitInstance();
        Observable observable = retrofit.create(WithdrawalRecordContract.Apis.class)
                .getWithdrawalRecord();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WithdrawalRecordBean>(context) {
                    @Override
                    public void onSuccess(BaseBean<WithdrawalRecordBean> bean) {
                        isLoading = false;
                        if (mView != null){
                            // A null data object, a null list and an empty list all lead to
                            // showListsEmpty.
                            if (bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size()>0){

                                mView.showRecordLists(preHandleList(bean.getData().getList()));
                            } else
                                mView.showListsEmpty();
                        }
                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        super.onFailed(bean);
                        isLoading = false;
                        if (mView != null){
                            mView.showListsError(bean.getCode(), bean.getMessage());
                            // This fixed toast text appears in addition to the view's own error
                            // display.
                            ToastUtils.showToast("网络请求失败，请稍后再试~");
                        }
                    }
                });
    }

    /**
     * Each group is compared only with the previous record, so the input must already be ordered
     * by group. For example, groups A, A, B yield header A, A, A, header B, B: five entries. If a
     * group is null, date becomes null after that record's header and no later headers are added.
     */
    private List<WithdrawalRecordBean.ListBean> preHandleList(List<WithdrawalRecordBean.ListBean> rawList){
        List<WithdrawalRecordBean.ListBean> preHandledList = new ArrayList<>();
        date = "";
        for (int i=0; i<rawList.size(); i++){
            WithdrawalRecordBean.ListBean bean = rawList.get(i);
            if (date!=null && !date.equals(bean.getGroup())){
                date = bean.getGroup();
                preHandledList.add(new WithdrawalRecordBean.ListBean(true, date));
            }
            preHandledList.add(bean);
        }
        return preHandledList;
    }
}
