/*
 * Builds its layout in code, then loads the page after asking the proxy to sync cookies. Every
 * hook reads GlobalConfig.getJsBridgeProxy() afresh and falls back when it is null: invoke returns
 * false, back uses the default behaviour, and the other events are dropped. The activity itself is
 * the title bar listener handed to the proxy, so the page can change the right button and the red
 * dot.
 */
package com.kwai.opensdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.opensdk.common.globalconfig.GlobalConfig;
import com.kwai.opensdk.common.globalconfig.JSBridgeProxy;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;

/**
 * Shows a Kwai web page (extras extra_url, extra_title, extra_need_show_title) under a title
 * bar. The page's calls (window.KwaiJsBridge.invoke(method, extra)) and events go to the host's
 * JSBridgeProxy.
 */
public class KwaiWebViewActivity extends Activity implements WebViewTitleBarListener {
    private WebView webView;
    private TextView titleView;
    private TextView rightButton;
    private View rightRedDot;
    private String url;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without extras gets an empty Bundle, so the reads below give a null url and
        // title and a shown title bar.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        url = extras.getString("extra_url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleView = new TextView(this);
        titleView.setText(extras.getString("extra_title"));
        // Width 0 with weight 1 lets the title take all the space the right button and dot leave.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rightButton = new TextView(this);
        // The right button and dot start hidden until the page asks for them through the bridge.
        rightButton.setVisibility(View.GONE);
        titleBar.addView(rightButton);
        rightRedDot = new View(this);
        rightRedDot.setBackgroundColor(0xFFFF3B30);
        rightRedDot.setVisibility(View.GONE);
        // 16 by 16 is in pixels, as LayoutParams sizes are.
        titleBar.addView(rightRedDot, new LinearLayout.LayoutParams(16, 16));
        // The title bar shows unless extra_need_show_title is explicitly false.
        titleBar.setVisibility(extras.getBoolean("extra_need_show_title", true) ? View.VISIBLE : View.GONE);
        root.addView(titleBar);
        webView = new WebView(this);
        // Height 0 with weight 1 gives the web view all the height below the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        webView.getSettings().setJavaScriptEnabled(true);
        // Only invoke carries @JavascriptInterface, so it is the one method the page can call on
        // window.KwaiJsBridge.
        webView.addJavascriptInterface(this, "KwaiJsBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
                if (proxy != null) {
                    proxy.onPageLoaded(view, KwaiWebViewActivity.this);
                }
            }
        });
        // Cookies are synced before loadUrl, so the first request already carries them.
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        if (proxy != null && url != null) {
            proxy.syncCookie(url);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Called by the page; the bridge's answer is whether the method was handled.
     */
    @JavascriptInterface
    public boolean invoke(final String method, final String extra) {
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        // Runs on the WebView's bridge thread, not the main thread, which is why the title bar
        // setters below post their work to the UI thread.
        return proxy != null && proxy.jsParser(webView, this, this, method, extra);
    }

    @Override
    public void setRightBtnText(final String txt, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightButton.setText(txt);
                rightButton.setOnClickListener(listener);
                // Null or empty text hides the button, and its click listener is still replaced,
                // possibly with null.
                rightButton.setVisibility(txt == null || txt.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void setRightRedDotVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        if (proxy != null) {
            // With a proxy present, back navigation is left entirely to it and super is not
            // called.
            proxy.onBackPressed(webView, this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        if (proxy != null) {
            proxy.onActivityResult(webView, this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        if (proxy != null) {
            proxy.onRequestPermissionsResult(webView, this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        JSBridgeProxy proxy = GlobalConfig.getJsBridgeProxy();
        if (proxy != null) {
            // The proxy hears of the close before the web view is destroyed.
            proxy.onDestory(url);
        }
        webView.destroy();
        super.onDestroy();
    }
}
