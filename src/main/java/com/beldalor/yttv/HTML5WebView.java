/*
 * Web view that builds its own view tree. It inflates custom_screen, places itself inside
 * main_content, and wraps the result in a FrameLayout that getLayout returns. Callers show that
 * layout instead of adding the web view directly. A VideoChromeClient and a VideoWebViewClient,
 * created with this view, handle page events. isCustomViewShowing reports a custom view while
 * customView is non-null, and hideCustomView asks the chrome client to close it.
 */
package com.beldalor.yttv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Helper class to display HTML5 in a web view.
 */
public class HTML5WebView extends WebView {

    static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    FrameLayout fullscreenContent;
    View customView;
    Context context;
    WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout layout;
    private FrameLayout mainContent;
    private FrameLayout customScreen;
    private VideoChromeClient chromeClient;

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void init(Context context) {

        this.context = context;

        layout = new FrameLayout(context);
        // The layout must contain FrameLayouts with ids main_content and
        // fullscreen_custom_content, because both are cast to FrameLayout.
        customScreen = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.custom_screen, null);

        mainContent = (FrameLayout) customScreen.findViewById(R.id.main_content);
        fullscreenContent = (FrameLayout) customScreen.findViewById(R.id.fullscreen_custom_content);
        layout.addView(customScreen, fullscreenParams);

        // The chrome client is kept in a field because hideCustomView calls it later.
        chromeClient = new VideoChromeClient(this);
        setWebChromeClient(chromeClient);

        setWebViewClient(new VideoWebViewClient(this));

        WebSettings s = getSettings();

        s.setBuiltInZoomControls(true);

        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Wide viewport with overview mode loads pages zoomed out to fit the screen width.
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true);
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath("/data/data/com.beldalor.yttv/databases/");
        s.setDomStorageEnabled(true);

        // Adding itself here gives this view a parent, so it cannot be added to another parent as
        // well.
        mainContent.addView(this);
    }
   public boolean isCustomViewShowing() {
       return (customView != null);
   }
   public void hideCustomView() {
       chromeClient.onHideCustomView();
   }

   public FrameLayout getLayout() {
       return layout;
   }
}
