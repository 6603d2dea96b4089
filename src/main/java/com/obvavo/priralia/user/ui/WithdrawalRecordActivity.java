/*
 * Lists the user's withdrawal records and lets them be reloaded by a swipe or from the empty view.
 * onCreate attaches a WithdrawalRecordPresenter and requests the list. The presenter answers
 * through showRecordLists, showListsEmpty or showListsError, each of which stops the swipe spinner
 * and updates the adapter and its DataLoadingView empty view. The spinner is turned on only when
 * rows are already shown, so a first load shows its state in the empty view instead.
 */
package com.obvavo.priralia.user.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvavo.priralia.R;
import com.obvavo.priralia.user.adapter.WithdrawalRecordAdapter;
import com.obvavo.priralia.user.bean.WithdrawalRecordBean;
import com.obvavo.priralia.user.contract.WithdrawalRecordContract;
import com.obvavo.priralia.user.presenter.WithdrawalRecordPresenter;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.CustomTitleView;
import com.obvavo.priralia.view.DataLoadingView;
import com.obvavo.stillness.BaseActivity;
import com.obvavo.stillness.adapter.BaseQuickAdapter;

import java.util.List;

public class WithdrawalRecordActivity extends BaseActivity implements WithdrawalRecordContract.View {
    private WithdrawalRecordPresenter mPresenter;
    private WithdrawalRecordAdapter mAdapter;
    private DataLoadingView mEmptyView;
    private SwipeRefreshLayout swiperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_record);
        mPresenter = new WithdrawalRecordPresenter();
        // The presenter has to be attached before refreshData, which calls getWithdrawalRecord on
        // it.
        mPresenter.attachView(this, getContext());
        refreshData();
    }

    @Override
    public void initViews() {
        CustomTitleView titleView = findViewById(R.id.title_view);
        titleView.setOnTitleClickListener(new CustomTitleView.OnTitleClickListener() {
            @Override
            public void onBack(View v) {
                super.onBack(v);
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new WithdrawalRecordAdapter(null);
        mAdapter.showEmptyView(true);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row bean is read from the clicked view's tag; the toast appears only when
                // status and is_vip_service are both "1", and other taps do nothing.
                WithdrawalRecordBean.ListBean bean = (WithdrawalRecordBean.ListBean) view.getTag();
                if(bean != null && "1".equals(bean.getStatus()) && "1".equals(bean.getIs_vip_service())){
                    ToastUtils.showCenterLong("提交人工审核中");
                }
            }
        });
        mEmptyView = new DataLoadingView(this);
        mEmptyView.setOnRefreshListener(new DataLoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The isLoading check keeps a second tap from starting another request while one
                // is still running.
                if (mPresenter != null && !mPresenter.isLoading()) {
                    mEmptyView.showLoadingView();
                    mPresenter.getWithdrawalRecord(getContext());
                }
            }
        });
        mAdapter.setEmptyView(mEmptyView);
        recyclerView.setAdapter(mAdapter);

        swiperLayout = findViewById(R.id.swiper_layout);
        swiperLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.colorAccent));
        swiperLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }

    private void refreshData() {
        // The spinner is shown only when the adapter already holds rows; with an empty list the
        // empty view shows the loading state.
        if(mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0){
            swiperLayout.setRefreshing(true);
        }
        mPresenter.getWithdrawalRecord(getContext());
    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void showRecordLists(List<WithdrawalRecordBean.ListBean> lists) {
        // Each result callback stops the spinner first, so it ends whatever the outcome.
        swiperLayout.setRefreshing(false);
        if (mEmptyView != null) {
            // The empty view is switched to its empty state here so it is ready if lists turns out
            // empty.
            mEmptyView.showEmptyView();
        }
        if (mAdapter != null) {
            mAdapter.loadMoreComplete();
            mAdapter.setNewData(lists);
        }
    }

    @Override
    public void showListsError(int code, String error) {
        swiperLayout.setRefreshing(false);
        if (mEmptyView != null) {
            mEmptyView.stopLoading();
        }
        if (mAdapter != null) {
            mAdapter.loadMoreFail();
            List<WithdrawalRecordBean.ListBean> lists = mAdapter.getData();
            // With rows already shown the error is only a toast and the rows stay; with no rows
            // the empty view shows the error, and its refresh listener can retry.
            if (lists != null && lists.size() > 0) {
                ToastUtils.showToast(error);
            } else {
                if (mEmptyView != null) {
                    mEmptyView.showErrorView(error);
                }
            }
        }
    }

    @Override
    public void showListsEmpty() {
        swiperLayout.setRefreshing(false);
        if (mEmptyView != null) {
            mEmptyView.showEmptyView("暂无提现记录");
        }
        if (mAdapter != null) {
            mAdapter.loadMoreEnd();
            // Clearing the data makes the adapter show the empty view with its no-records text.
            mAdapter.setNewData(null);
        }
    }

    @Override
    public void complete() {

    }
}
