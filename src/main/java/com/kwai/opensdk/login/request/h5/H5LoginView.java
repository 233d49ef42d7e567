/*
 * Shows a login web page in a WebView and turns a redirect to the app's configured redirect URI
 * into an activity-style result. The constructor reads extra_url and extra_request_code from the
 * intent and inflates the layout. Only when a URL is present does it wire up the views; without
 * one it closes at once and the widgets stay null. Each load clears cookies and cache first, so
 * every session starts empty. destroy detaches and tears down the WebView, then nulls it so later
 * calls skip it.
 */
package com.kwai.opensdk.login.request.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.kwai.opensdk.view.BaseLoginView;
import com.kwai.opensdk.common.AppConfig;
import com.kwai.opensdk.common.util.ResourceUtil;

public class H5LoginView extends BaseLoginView {
    private final View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private String url;
    private int requestCode;

    @SuppressLint("SetJavaScriptEnabled")
    public H5LoginView(Activity activity, Intent intent) {
        super(activity, intent);
        // Must run before the URL check below, since url and requestCode are set only here.
        this.parseArguments(intent);
        rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getActivity(), "activity_kwai_login_h5"), null);
        if (TextUtils.isEmpty(url)) {
            // With no URL, initViews is skipped, so webView, progressBar and closeButton stay null
            // while getView still returns the inflated layout.
            close();
            return;
        }
        initViews();
    }

    private void initViews() {
        webView = rootView.findViewById(ResourceUtil.getViewId(getActivity(), "webview"));
        progressBar = rootView.findViewById(ResourceUtil.getViewId(getActivity(), "progressBar"));
        closeButton = rootView.findViewById(ResourceUtil.getViewId(getActivity(), "close_btn"));
        // This local shadows the rootView field and holds the inner root_view child, not the
        // inflated layout.
        View rootView = this.rootView.findViewById(ResourceUtil.getViewId(getActivity(), "root_view"));

        progressBar.setVisibility(View.VISIBLE);

        // webView must already be looked up here, because clearCookies takes its context from it.
        clearCookies();
        initWebView();

        webView.loadUrl(this.url);
        // swallow clicks on the background
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Closing by button ends the view without setting any result.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // JavaScript is on and pages may open windows on their own; when a page closes its window,
        // onCloseWindow below closes this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With no caching, every load goes to the network, and clearCache(true) also drops any
        // disk cache left from earlier sessions.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page whose certificate is not trusted is never loaded.
                handler.cancel();
            }

            // Trims and lowercases both the URL and the redirect URI, then tests for a prefix
            // match. For example, a redirect URI of " Abc " matches a URL beginning "ABC?x=1", and
            // the whole URL is returned as the result extra. Capture only happens when the parsed
            // request code is 1000; otherwise default loading proceeds.
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (requestCode == 1000 && url.trim().toLowerCase().startsWith(AppConfig.getRedirectUri(getActivity()).trim().toLowerCase())) {
                    // The result is set and the view closed through runOnUiThread; returning true
                    // keeps the WebView from navigating to the redirect target.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("result", url);
                            setResult(Activity.RESULT_OK, intent);
                            close();
                        }
                    });
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                close();
            }

            // At 100 the bar is hidden; any other value is shown on it and makes it visible again.
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) {
                    return;
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * createInstance is called before CookieManager is used; removeAllCookie clears the app-wide
     * cookie store, not only this WebView's.
     */
    private void clearCookies() {
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void parseArguments(Intent intent) {
        Bundle arguments = intent.getExtras();
        this.url = arguments.getString("extra_url");
        this.requestCode = arguments.getInt("extra_request_code", 0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (webView != null) {
            try {
                if (webView.getParent() != null) {
                    ((ViewGroup) (webView.getParent())).removeView(webView);
                }
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }
}
