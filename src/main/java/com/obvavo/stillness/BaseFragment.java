/*
 * Provides a fragment base that inflates the subclass layout from getLayoutId into the shared
 * activity_base wrapper, next to a loading/error view. onCreateView builds that tree.
 * onViewCreated then looks up the loading view through the fragment's root, routes its refresh to
 * onRefresh and calls initViews. The showContent* helpers switch between the child layout and the
 * loading view, a progress dialog is shown and closed on demand, and the presenter is detached and
 * dropped when the view or the fragment is destroyed.
 */
package com.obvavo.stillness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvavo.priralia.R;
import com.obvavo.priralia.view.DataLoadingView;
import com.obvavo.priralia.view.LoadingProgressDialog;

public abstract class BaseFragment<P extends RxBasePresenter> extends Fragment {

    protected static final String TAG = "BaseFragment";
    /**
     * Set by subclasses; onDestroyView and onDestroy both detach it, and nulling it after the
     * first detach keeps detachView from running twice.
     */
    protected P mPresenter;

    private LoadingProgressDialog mProgress;
    private DataLoadingView mLoadingView;
    private View mChildView;
    protected int mCurrentIndex;
    protected String mTargetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_base, null);
        // The child layout is inflated through the host activity's inflater; if no child view
        // results, the wrapper is returned with an empty container.
        mChildView = getActivity().getLayoutInflater().inflate(getLayoutId(), null);
        if (null != mChildView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mChildView.setLayoutParams(params);
            FrameLayout rootView = view.findViewById(R.id.container);
            rootView.addView(mChildView);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups go through getView(), which is only set once onCreateView has returned, so this
        // is the earliest point at which the loading view can be found.
        mLoadingView = findViewById(R.id.base_loading_view);
        mLoadingView.setOnRefreshListener(new DataLoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseFragment.this.onRefresh();
            }
        });
        initViews();
    }

    protected abstract void initViews();

    protected void onRefresh() {

    }

    protected abstract int getLayoutId();

    protected void fromMainUpdata() {

    }

    protected <T extends View> T findViewById(int id) {
        return getView(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change reported to the fragment is forwarded to onVisible or
        // onInvisible.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        // 当前页面对用户可见
    }

    protected void onInvisible() {
        // 当前页面对用户不可见
    }

    /**
     * Returns null when the fragment has no view, which is the case before onCreateView has
     * returned or after onDestroyView.
     */
    protected <T extends View> T getView(int id) {
        if (null == getView()) {
            return null;
        }
        return getView().findViewById(id);
    }

    protected boolean isFinishing() {
        FragmentActivity activity = getActivity();
        // A fragment without an activity counts as finishing, so the progress helpers do nothing
        // while it is detached.
        if (activity != null) {
            return activity.isFinishing();
        }
        return true;
    }

    /**
     * 切换显示内容
     */
    protected void showContentView() {
        if (mLoadingView != null) {
            mLoadingView.reset();
            mLoadingView.setVisibility(View.GONE);
        }
        if (mChildView != null) {
            mChildView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换显示加载中视图
     */
    protected void showContentLoadingView() {
        showContentLoadingView(false);
    }

    /**
     * 切换显示加载中视图
     */
    protected void showContentLoadingView(boolean isSlide) {
        // With isSlide, the child is hidden but keeps its layout space.
        if (isSlide) {
            if (null != mChildView) {
                mChildView.setVisibility(View.INVISIBLE);
            }
        }
        if (mLoadingView != null) {
            // Only the loading view's content changes here; its own visibility is left as it is.
            mLoadingView.showLoadingView();
        }
    }

    /**
     * 切换显示加载失败视图
     */
    protected void showContentErrorView() {
        // Falls through to the two-argument form with the default icon.
        showContentErrorView("数据获取失败，请稍后重试");
    }

    /**
     * 切换显示加载失败视图
     *
     * @param errorInfo 提示语
     */
    protected void showContentErrorView(String errorInfo) {
        showContentErrorView(R.mipmap.ic_noou_net_jqsva_error, errorInfo);
    }

    /**
     * 切换显示加载失败视图
     *
     * @param iconId    图标
     * @param errorInfo 提示语
     */
    protected void showContentErrorView(int iconId, String errorInfo) {
        if (mChildView != null) {
            mChildView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.showErrorView(errorInfo, iconId);
        }
    }

    /**
     * 显示进度框
     *
     * @param msg 要显示的文案内容
     */
    protected void showProgress(String msg) {
        // Skipped once the activity is finishing or gone; the dialog is built lazily and reused
        // until closeProgress drops it, and any failure is printed and swallowed.
        if (isFinishing()) {
            return;
        }
        try {
            if (mProgress == null) {
                mProgress = new LoadingProgressDialog(getContext());
            }
            mProgress.setMessage(msg);
            mProgress.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭进度框
     */
    protected void closeProgress() {
        if (isFinishing()) {
            return;
        }
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }

    }

    @Override
    public void onDestroyView() {
        // The loading view reference is cleared along with the view hierarchy, so the next
        // onViewCreated looks it up afresh.
        super.onDestroyView();

        if (mLoadingView != null) {
            mLoadingView.reset();
            mLoadingView = null;
        }

        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }

}
