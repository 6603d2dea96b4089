package com.obvavo.priralia.webview;

/**
 * <p>Description: Webclient view将事件分发到该接口定义的方法中
 */
public interface IWebPageView {
    /**
     * 显示进度条
     * */
    void startProgress();

    /**
     * 隐藏进度条
     * */
    void hindProgressBar();

    /**
     * 显示webView
     * */
    void showWebView();

    /**
     * 隐藏webview
     * */
    void hindWebView();

    /**
     * 设置Title
     * */
    void setTitle(String title);

    /**
     * 停止加载URL地址
     * */
    void stopLoading();

    /**
     * 加载URL地址
     * */
    void loadUrl(String url);

    /**
     * 重新加载URL地址
     * */
    void reload();

    /**
     * 加载进度更新
     * */
    void progressChanged(int newProgress);
}
