/*
 * Provides a base screen that hosts each subclass layout inside a shared wrapper holding a
 * loading/error view, and adds left-edge swipe-to-finish through SwipeBackActivityHelper. onCreate
 * builds the helper and makes the status bar transparent. setContentView must come after it,
 * because it relies on the helper for view lookup; it then routes the loading view's refresh to
 * onRefresh and finally calls initViews. The show* methods switch between the child layout and the
 * loading view, a lazily created progress dialog is shown and closed on demand, and onDestroy
 * releases both.
 */
package com.obvavo.stillness;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.view.DataLoadingView;
import com.obvavo.priralia.view.LoadingProgressDialog;
import com.obvavo.stillness.back.SwipeBackActivityBase;
import com.obvavo.stillness.back.SwipeBackActivityHelper;
import com.obvavo.stillness.back.SwipeBackLayout;

public abstract class BaseActivity extends TopBaseActivity implements SwipeBackActivityBase {

    /**
     * Created on the first showProgress and dropped by closeProgress or onDestroy, so one dialog
     * is reused between those calls.
     */
    private LoadingProgressDialog mProgress;
    private DataLoadingView mLoadingView;

    private SwipeBackActivityHelper mHelper;
    /**
     * The subclass layout inflated in setContentView; the show* methods toggle its visibility
     * against mLoadingView.
     */
    private View mChildView;
    private boolean isTransparent;

    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist before setContentView runs, because findViewById returns null
        // while mHelper is null, and setContentView dereferences the loading view it looks up.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // 1：左侧边缘滑动返回
        mSwipeBackLayout.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        mSwipeBackLayout.setScrollThresHold(0.8f);

        // From Lollipop on, content is laid out behind a transparent status bar: translucent flags
        // are cleared, the layout extends to full screen and the window draws the bar background
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

    }

    protected void setStatusBar(boolean isTransparent) {
        this.isTransparent = isTransparent;
    }

    @Override
    public void setContentView(int layoutResID) {

        // The subclass layout is inflated separately and added at full size to the wrapper's
        // container, so the wrapper's loading view can sit over or in place of it.
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);
        mChildView = View.inflate(this, layoutResID, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mChildView.setLayoutParams(params);
        FrameLayout rootView = view.findViewById(R.id.container);
        rootView.addView(mChildView);
        getWindow().setContentView(view);

        mLoadingView = findViewById(R.id.base_loading_view);
        mLoadingView.setOnRefreshListener(new DataLoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseActivity.this.onRefresh();
            }
        });

        // initViews runs here rather than in onCreate, so subclass views are available as soon as
        // the subclass calls setContentView.
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mHelper != null) {
            mHelper.onPostCreate();
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Views are looked up in the window first and then in the swipe helper; before onCreate
        // has built the helper, every lookup yields null.
        if (mHelper != null) {
            View v = super.findViewById(id);
            if (v == null && mHelper != null) {
                return (T) mHelper.findViewById(id);
            }
            return (T) v;
        }
        return null;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        if (null != mHelper)
            return mHelper.getSwipeBackLayout();
        else
            return null;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // Only usable after onCreate, since getSwipeBackLayout returns null until the helper
        // exists.
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The activity is passed to AppUtils.convertActivityToTranslucent before the swipe layout
        // scrolls it off screen.
        AppUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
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
    protected void showLoadingView() {
        showLoadingView(false);
    }

    /**
     * 切换显示加载中视图
     */
    protected void showLoadingView(boolean isSlide) {
        // With isSlide, the child is made INVISIBLE and keeps its layout space; otherwise it stays
        // visible beneath the loading view.
        if (isSlide) {
            if (null != mChildView) {
                mChildView.setVisibility(View.INVISIBLE);
            }
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
        }
    }
    /**
     * 切换显示加载中视图
     * @param color 加载视图背景颜色，-1 为白色
     */
    protected void showLoadingView(int color) {
        if (mLoadingView != null) {
            // Opaque white packs to the int -1, so this branch sets the same colour value that -1
            // would set through the else branch; the child view's visibility is not touched here.
            if (color == -1) {
                mLoadingView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                mLoadingView.setBackgroundColor(color);
            }
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
        }
    }

    /**
     * 切换显示加载失败视图
     */
    protected void showErrorView() {
        showErrorView(R.mipmap.ic_noou_net_jqsva_error, "数据获取失败，请稍后重试");
    }

    /**
     * 切换显示加载失败视图
     *
     * @param iconId    图标
     * @param errorInfo 提示语
     */
    protected void showErrorView(int iconId, String errorInfo) {
        if (mChildView != null) {
            mChildView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showErrorView(errorInfo, iconId);
        }
    }

    /**
     * 设置屏幕透明度
     *
     * @param alpha 0.1：高透明度；0.9：低透明度；
     */
    public void setBackgroundAlpha(float alpha) {
        // The window alpha ranges from 0 (fully transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示进度框
     *
     * @param msg 要显示的文案内容
     */
    protected void showProgress(String msg) {
        // Nothing is shown once the activity is finishing; any failure while creating or showing
        // the dialog is printed and swallowed.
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
                // Dropping the reference makes the next showProgress build a fresh dialog.
                mProgress = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here as well, because closeProgress does nothing once the activity is
        // finishing.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        if (mLoadingView != null) {
            mLoadingView.reset();
            mLoadingView = null;
        }
    }


    /**
     * Called when the loading view's refresh listener fires; it does nothing unless a subclass
     * overrides it.
     */
    protected void onRefresh() {

    }

    /**
     * 设置界面的位置,可提供给子类重写实现
     *
     * @param position 要设置的位置值
     */
    protected void setPosition(String position) {

    }

    @Override
    protected Context getContext() {
        // Returns the activity itself, which showProgress uses to build the dialog.
        return this;
    }
}
