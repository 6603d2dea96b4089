/*
 * Relays a WebView's load events to an IWebPageView. A page start begins the progress; a page
 * finish sets progress to 100, hides the bar, shows the page and sets its title; every link is
 * taken over here.
 */
package com.obvavo.priralia.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the browser screen how its page loads: started, finished (with the page's title), and
 * opens links in the same screen, or in the app that handles a non-web link.
 */
public class MyWebViewClient extends WebViewClient {
    private final IWebPageView mPageView;

    public MyWebViewClient(IWebPageView pageView) {
        mPageView = pageView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mPageView.startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mPageView.progressChanged(100);
        mPageView.hindProgressBar();
        mPageView.showWebView();
        if (view.getTitle() != null) {
            mPageView.setTitle(view.getTitle());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The check is case-sensitive, so only lowercase http and https links load in the page
        // view, and anything else is handed to another app.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mPageView.loadUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always true, so the WebView never loads a link by itself.
        return true;
    }
}
