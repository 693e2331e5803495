package com.beldalor.yttv;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the web view, and hands each video stream a page loads to the browser, which
 * resolves and casts it.
 */
class VideoWebViewClient extends WebViewClient {
    final HTML5WebView webView;

    VideoWebViewClient(HTML5WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("/videoplayback".equals(uri.getPath()) && uri.getQueryParameter("dur") != null) {
            BrowserActivity browser = BrowserActivity.getInstance();
            // The stream's length in seconds, which StreamUrlResolver turns into a timecode
            browser.mediaDuration = uri.getQueryParameter("dur");
            new StreamUrlResolver(browser).execute(url);
        }
    }
}
