/*
 * Loads a URL passed in the launching Intent into a WebView, with a title bar, back and close
 * buttons, pull-to-refresh and a timed progress bar. onCreate reads the extras and sets up the
 * views and WebView. It then either finishes on an empty URL, or records itself as the static
 * instance, starts the bar toward 90 and loads the page. MyWebViewClient is given this activity as
 * its IWebPageView, whose methods drive the bar, the WebView's visibility and reloads. Back walks
 * the WebView history first and finishes once none is left. onDestroy tears the WebView down and
 * clears the static instance if it still points here.
 */
package com.obvavo.priralia.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.StatusUtils;
import com.obvavo.priralia.utils.ToastUtils;

/**
 * webview
 * @Description: webview
 */
public class WebviewActivity extends AppCompatActivity implements IWebPageView {

    private String mUrl;
    private TextView titleView;
    private String mTitle;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * mProgress is the value the timer has reached, mToMaxProgress is the value it climbs toward,
     * and reaching mMaxProgress fills and hides the bar.
     */
    private int mProgress = 0;
    private int mToMaxProgress = 0;
    private int mMaxProgress = 100;
    /**
     * mProgress90 gates the per-mille updates in progressChanged and becomes true when the 900th
     * step of startProgress90 runs. If mPageFinish is true at that moment, startProgress90to100
     * follows.
     */
    public boolean mProgress90;
    public boolean mPageFinish;
    private ImageView closeIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays true until the first onResume, so only later resumes reload the page.
     */
    private boolean isCreate = true;

    private static WebviewActivity mInstance;

    /**
     * Returns the last instance created with a non-empty URL while it lives, or null.
     */
    public static WebviewActivity get(){
        return mInstance;
    }

    /**
     * 进度条动画任务
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 5 and reposts itself after 90 ms while still below the target. From 0
            // with a target of 90, that is 18 ticks, about 1.6 s, before it stops at 90 and waits
            // for a new target.
            if (mProgressBar != null) {
                mProgress += 5;
                mProgressBar.setProgress(mProgress);
                if (mProgress >= mMaxProgress) {
                    mProgressBar.setProgress(100);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mProgressBar.removeCallbacks(progressRunnable);
                } else if (mProgress < mToMaxProgress) {
                    mProgressBar.postDelayed(progressRunnable, 90);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // initViews must run first because it copies the url extra into mUrl, which the check
        // below reads. initWebView runs even when the URL turns out to be empty.
        initViews();
        initWebView();

        // A missing or empty url extra finishes the activity at once. mInstance is not set on this
        // path, so get() keeps returning any earlier live instance.
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtils.showCenterLong("网址错误！");
            finish();
        } else {
            mInstance = this;
            startProgressToMax(90);
            mWebView.loadUrl(mUrl);
        }
    }

    private void initViews() {
        Intent i = getIntent();
        mTitle = i.getStringExtra("title");
        mUrl = i.getStringExtra("url");
        String isNotificationPage = i.getStringExtra("not_title");


        titleView = findViewById(R.id.view_title);
        boolean titleForbidden = i.getBooleanExtra("titleForbidden", false);
        mProgressBar = findViewById(R.id.pb_progress);
        mWebView = findViewById(R.id.webview_detail);

        findViewById(R.id.title_layout).setVisibility(titleForbidden?View.GONE:View.VISIBLE);

        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
        }

        // not_title arrives as a String and is parsed as an int, and any value above 0 hides both
        // the title bar and the status bar spacer. A non-numeric string makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(isNotificationPage) && Integer.parseInt(isNotificationPage)>0) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            findViewById(R.id.status_bar).setVisibility(View.GONE);
            StatusUtils.setStatusTextColor(false, this);
        } else {
            // Otherwise the status_bar spacer is sized to the system status bar height. The cast
            // requires its parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.status_bar).getLayoutParams();
            layoutParams.height = StatusUtils.getStatusBarHeight(this);
            StatusUtils.setStatusTextColor(true, this);
        }

        /*退出*/
        findViewById(R.id.view_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button takes the same history-aware path as the hardware back key,
                // while the close icon below finishes regardless of history.
                onBackPressed();
            }
        });

        /*关闭页面*/
        closeIcon = findViewById(R.id.view_btn_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*刷新*/

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared in progressChanged once reported progress passes
                // 90.
                mWebView.reload();
            }
        });

    }


    /**
     * 开启进度至Max
     *
     * @param maxProgress 进度的Max
     */
    public void startProgressToMax(int maxProgress) {
        // A target at or above mMaxProgress ends at once: queued ticks are removed and the bar is
        // hidden. A lower target restarts the count at 0 in place of a tick that is already queued.
        if (mProgressBar != null) {
            if (maxProgress >= mMaxProgress) {
                mProgressBar.removeCallbacks(progressRunnable);
                mProgressBar.setProgress(maxProgress);
                mProgressBar.setVisibility(View.INVISIBLE);
                mToMaxProgress = maxProgress;
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgress = 0;
                mToMaxProgress = maxProgress;
                mProgressBar.removeCallbacks(progressRunnable);
                mProgressBar.postDelayed(progressRunnable, 90);
            }
        }

    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        webSettings.setUseWideViewPort(true);
        mWebView.setInitialScale(1);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);// 解决图片不显示
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);
        // Mixed content mode exists only from API 21, so below that the WebView keeps its platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setTextZoom(100);


        // The client receives this activity and reports page events through the IWebPageView
        // methods.
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app can view the URL. With no such app,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });

    }

    /**
     * 关闭进度条
     */
    @Override
    public void hindProgressBar() {
        // 100 reaches mMaxProgress, so the bar is set to 100 and hidden at once instead of
        // animating.
        startProgressToMax(100);
    }

    /**
     * 开始进度条
     */
    @Override
    public void startProgress() {
        // 90 is below mMaxProgress, so the timed climb restarts from 0.
        startProgressToMax(90);
    }

    /**
     * 显示webview
     */
    @Override
    public void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏WebView
     */
    @Override
    public void hindWebView() {
        // INVISIBLE keeps the WebView's space in the layout, which GONE would not.
        mWebView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * 停止加载
     */
    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    /**
     * 加载链接
     */
    @Override
    public void loadUrl(String url) {
        // loadUrl returns before the new page loads, so the current page, which the new one puts
        // into history, counts as well as the history up to it.
        mWebView.loadUrl(url);
        if(mWebView.canGoBack() || mWebView.getUrl() != null){
            closeIcon.setVisibility(View.VISIBLE);
        }else{
            closeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void reload() {
        // The null check matters because onDestroy sets mWebView to null.
        if(mWebView != null){
            mWebView.reload();
        }
    }

    /**
     * 进度更新
     */
    @Override
    public void progressChanged(int newProgress) {
        // newProgress is a percentage, while this path and startProgress90 use per-mille values,
        // so multiplying by 10 converts. Only values above 90 percent move the bar: for example,
        // 95 sets 950, and 100 sets 1000 and also hides the bar.
        if (mProgress90) {
            if (newProgress * 10 > 900) {
                int progress = newProgress * 10;
                if (mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                }
                if (progress == 1000) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The swipe spinner is cleared above 90 percent even when mProgress90 is false.
        if(newProgress>90){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 开启进度90
     */
    public void startProgress90() {
        // Posts 900 one-shot tasks in a single pass, the k-th delayed 2k ms, so the bar rises by 1
        // every 2 ms and reaches 900 after 1.8 s.
        for (int i = 0; i < 900; i++) {
            final int progress = i + 1;
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is checked because onDestroy sets it to null while these delayed
                    // tasks may still be queued.
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(progress);
                    }
                    if (progress == 900) {
                        mProgress90 = true;
                        if (mPageFinish) {
                            startProgress90to100();
                        }
                    }
                }
            }, (i + 1) * 2);
        }
    }


    /**
     * 进度90到100
     */
    public void startProgress90to100() {
        // i runs from 900 to 1000, so the tasks set 901 through 1001 at 1802 to 2002 ms after this
        // call. The task that sets 1000 hides the bar, and the last one sets 1001 on the hidden
        // bar.
        for (int i = 900; i <= 1000; i++) {
            if (mProgressBar != null) {
                final int progress = i + 1;
                mProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressBar != null) {
                            mProgressBar.setProgress(progress);
                        }
                        if (progress == 1000) {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, (i + 1) * 2);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // WebView timers are shared across the whole process, so this resumes them for every
        // WebView, not just this one.
        mWebView.resumeTimers();
        // The first onResume follows onCreate's own load, so it skips reloading. Every later
        // resume reloads the page, for example on return from an app opened by the download
        // listener.
        if(isCreate){
            isCreate = false;
        }else{
            mWebView.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pull-to-refresh spinner left running.
        refreshLayout.setRefreshing(false);
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                // The WebView is detached from its parent before being destroyed. Loading
                // about:blank and stopping clears the page, and clearing both clients drops the
                // client that holds this activity.
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }

        // With these nulled, queued progress tasks and reload() fall through their null checks.
        mProgressBar = null;
        mWebView = null;
        // The identity check keeps an older instance's destroy from clearing a newer instance's
        // registration.
        if (mInstance == this) {
            mInstance = null;
        }
    }


    /**
     * Passes only the url and title extras, so titleForbidden defaults to false and not_title is
     * absent, leaving the title bar and status bar spacer shown.
     */
    public static void loadUrl(Context mContext , String url ,String title){
        Intent i = new Intent(mContext, WebviewActivity.class);
        i.putExtra("url",url);
        i.putExtra("title",title);
        mContext.startActivity(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here; repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;  //防止执行默认的返回事件
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        // The empty-URL case finishes without consulting the WebView history.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }
}
