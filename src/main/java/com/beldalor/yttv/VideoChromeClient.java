/*
 * Swaps the page for a full-screen view by placing that view in the web view's fullscreenContent
 * container and hiding the web view, and reverses this on hide; customView on HTML5WebView records
 * which view is shown.
 */
package com.beldalor.yttv;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen view in place of the page, and puts the page back when it ends.
 */
class VideoChromeClient extends WebChromeClient {
    final HTML5WebView webView;

    VideoChromeClient(HTML5WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is refused at once through its own
        // callback.
        if (webView.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        webView.fullscreenContent.addView(view, HTML5WebView.fullscreenParams);
        webView.fullscreenContent.setVisibility(View.VISIBLE);
        webView.customView = view;
        webView.customViewCallback = callback;
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (webView.customView == null) {
            return;
        }
        webView.fullscreenContent.removeView(webView.customView);
        webView.fullscreenContent.setVisibility(View.GONE);
        webView.customView = null;
        // The stored callback is told the view is gone only after customView has been cleared.
        webView.customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }
}
