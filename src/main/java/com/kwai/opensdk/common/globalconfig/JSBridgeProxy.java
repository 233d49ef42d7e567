/*
 * Declares the callbacks a web page host forwards: JavaScript method calls through jsParser, plus
 * activity and permission results, back presses, page loads and teardown, each given the WebView
 * or Activity involved.
 */
package com.kwai.opensdk.common.globalconfig;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Where a Kwai web page's calls and events go.
 */
public interface JSBridgeProxy {
    boolean jsParser(WebView webView, WebViewTitleBarListener listener, Activity activity, String method, String extraInfo);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onDestory(String url);

    void syncCookie(String url);

    void onBackPressed(WebView webView, Activity activity);

    void onPageLoaded(WebView webView, WebViewTitleBarListener listener);
}
