/*
 * A RelativeLayout overlay that switches one inflated layout between a loading state (spinner plus
 * text), an empty state and an error state (image plus text). It can also hide a caller's content
 * view while those states show. showLoading records and hides that content view, hide() makes it
 * visible again, and showNoData hides it once more. Only the error state makes the view clickable,
 * so a tap then calls the OnRefreshListener set by setOnRefreshListener or showNoNet. onDestroy
 * drops the text, spinner and listener references.
 */
package com.obvavo.priralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.priralia.R;

/**
 * 网络加载空数据，无网络展示
 */
public class DataLoadingView extends RelativeLayout implements View.OnClickListener {

    private ProgressBar mLoadingView;
    private ImageView mErrorImg;
    private TextView mLoadingText;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Set only by showLoading; while it is null, hide and showNoData leave every other view as it
     * is.
     */
    private View mContentView;

    public DataLoadingView(Context context) {
        super(context);
        init(context);
    }

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the parent attaches the layout's children here, which lets the
        // findViewById calls below find them.
        View.inflate(context, R.layout.view_data_empty, this);
        mLoadingView = findViewById(R.id.loading_progress);
        mErrorImg = findViewById(R.id.iv_view_icon);
        mLoadingText = findViewById(R.id.tv_view_content);
        setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this must come after it; taps stay inert
        // until showErrorState enables them.
        setClickable(false);
    }

    public void showLoadingView() {
        showLoadingView("加载中,请稍后...");
    }

    public void showLoadingView(String title) {
        setVisibility(View.VISIBLE);
        // Turns off tap-to-refresh left on by an earlier error state.
        setClickable(false);
        if (mLoadingText != null) {
            mLoadingText.setText(title);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The image is switched only inside the spinner's null check, so after onDestroy
            // neither is touched.
            mErrorImg.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(String title, int resId) {
        showEmptyState(title, resId);
    }

    public void showEmptyView(int strId, int resId) {
        showEmptyState(getContext().getResources().getString(strId), resId);
    }

    public void showEmptyView(String title) {
        showEmptyState(title, R.mipmap.ic_pke_data_gha_empty);
    }

    public void showEmptyView() {
        showEmptyState("空数据", R.mipmap.ic_pke_data_gha_empty);
    }

    /**
     * Unlike the loading and error paths this leaves this view's own visibility unchanged, so the
     * empty state shows only if the view is already visible.
     */
    public void showEmptyState(String title, int resId) {
        setClickable(false);
        // stopLoading clears the text first, and the title set just below replaces it.
        stopLoading();
        if (mLoadingText != null) {
            mLoadingText.setText(title);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mErrorImg.setVisibility(View.VISIBLE);

            // A resId of 0 means no image was given, so the default empty image is used.
            if (resId != 0) {
                mErrorImg.setImageResource(resId);
            } else {
                mErrorImg.setImageResource(R.mipmap.ic_pke_data_gha_empty);
            }
        }
    }

    /**
     * Leaves the image and clickability untouched; the state methods set those themselves.
     */
    public void stopLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mLoadingText != null) {
            mLoadingText.setText("");
        }
    }

    public void reset() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mLoadingText != null) {
            mLoadingText.setText("");
        }
    }

    public void showErrorView(String errorMsg, int resId) {
        showErrorState(errorMsg, resId);
    }

    public void showErrorView(int errorMsgId, int resId) {
        showErrorState(getContext().getResources().getString(errorMsgId), resId);
    }

    public void showErrorView(String errorMsg) {
        showErrorState(errorMsg, R.mipmap.ic_noou_net_jqsva_error);
    }

    public void showErrorView() {
        showErrorState("数据获取失败，请稍后重试", R.mipmap.ic_noou_net_jqsva_error);
    }

    public void showErrorState(String title, int resId) {
        setVisibility(View.VISIBLE);
        stopLoading();
        if (mLoadingText != null) {
            mLoadingText.setText(title);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mErrorImg.setVisibility(View.VISIBLE);
            if (resId != 0) {
                mErrorImg.setImageResource(resId);
            } else {
                mErrorImg.setImageResource(R.mipmap.ic_noou_net_jqsva_error);
            }
        }
        // This is the only state that enables clicks, so onClick fires only while the error view
        // is shown.
        setClickable(true);
    }

    /**
     * For example, showLoading(list, "...") hides list and shows the spinner; a later hide() shows
     * list again.
     */
    public void showLoading(View content, String title) {
        this.mContentView = content;
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        showLoadingView(title);
    }

    /**
     * This view itself stays visible; only its spinner, text and image are cleared.
     */
    public void hide() {
        reset();
        // The error or empty image goes too, and taps no longer refresh.
        mErrorImg.setVisibility(View.GONE);
        setClickable(false);
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    public void showNoData() {
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }
        showEmptyView();
    }

    /**
     * The listener is stored before the error view is shown, so the first tap on it already calls
     * onRefresh.
     */
    public void showNoNet(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
        showErrorView();
    }

    public interface OnRefreshListener {
        /**
         * refresh
         */
        void onRefresh();
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap on the error view does nothing.
        if (mOnRefreshListener != null)
            mOnRefreshListener.onRefresh();
    }

    /**
     * 设置高度
     */
    public void setHeight(int height) {
        // The new height is in pixels, and requestLayout is needed for it to take effect.
        View v = findViewById(R.id.view_root_view);
        v.getLayoutParams().height = height;
        v.requestLayout();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    /**
     * Afterwards the null-guarded state methods skip the text, spinner and image, and taps no
     * longer reach a listener.
     */
    public void onDestroy() {
        reset();
        mLoadingText = null;
        mLoadingView = null;
        mOnRefreshListener = null;
    }

    /**
     * Returns null after onDestroy.
     */
    public TextView getLoadingText() {
        return mLoadingText;
    }
}
