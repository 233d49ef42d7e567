package com.kwai.opensdk.allin.internal.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;

import org.json.JSONObject;

/**
 * Serves the calls a Kwai web page makes to the SDK: title bar changes, back presses, the game
 * cookie, and page lifecycle events.
 */
public class WebViewJsBridgeProxyManager {
    private static final String TAG = "JsBridge";

    /**
     * Handles "setRightBtnText" (extra {"text", "callback"}) and "setRightRedDotVisible" (extra
     * {"visible"}); a tap on the right button runs the page's callback. Returns false for any
     * other method.
     */
    public boolean jsParser(final WebView webView, TitleBarListener listener, Activity activity, String method, String extraInfo) {
        JSONObject extra;
        try {
            extra = new JSONObject(extraInfo == null || extraInfo.isEmpty() ? "{}" : extraInfo);
        } catch (Exception e) {
            Flog.e(TAG, "bad extra for " + method + ": " + e.getMessage());
            return false;
        }
        if ("setRightBtnText".equals(method)) {
            final String callback = extra.optString("callback");
            listener.setRightBtnText(extra.optString("text"), callback.isEmpty() ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + callback + "()");
                }
            });
            return true;
        } else if ("setRightRedDotVisible".equals(method)) {
            listener.setRightRedDotVisible(extra.optBoolean("visible"));
            return true;
        }
        Flog.d(TAG, "unknown method " + method);
        return false;
    }

    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
        Flog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Flog.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void onDestory(String url) {
        Flog.d(TAG, "onDestroy " + url);
    }

    /**
     * Puts the logged-in game id and token into the page's cookies; with clear, the old ones go
     * first.
     */
    public void syncCookie(String url, boolean clear) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (clear) {
            cookieManager.removeAllCookie();
        }
        String gameId = GlobalData.getAccount().getGameId();
        if (gameId != null && !gameId.isEmpty()) {
            cookieManager.setCookie(url, "game_id=" + gameId);
            cookieManager.setCookie(url, "game_token=" + GlobalData.getAccount().getGameToken());
        }
    }

    /**
     * Goes back in the page's history, or closes the page when there is none.
     */
    public void onBackPress(WebView webView, Activity activity) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void onPageLoaded(WebView webView, TitleBarListener listener) {
        Flog.d(TAG, "page loaded " + (webView == null ? null : webView.getUrl()));
    }
}
