/*
 * Builds the H5 authorization URL from the configured authorize URL and redirect URI, adding the
 * app id, scopes, response type and signature. It stores the URL with request code 1000 in a
 * bundle for the activity that shows the page.
 */
package com.kwai.opensdk.login.request.h5;

import android.net.Uri;
import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.AppConfig;

/**
 * The H5 login page to open: the authorize URL of the settings with the app id, scopes, answer
 * kind and redirect URI, under request code 1000.
 */
public class H5LoginRequest {
    private final String scope;
    private final String signature;
    private final String responseType;
    private final String extra;

    public H5LoginRequest(String scope, String signature, String responseType, String extra) {
        this.scope = scope;
        this.signature = signature;
        this.responseType = responseType;
        this.extra = extra;
    }

    public void fillBundle(Bundle bundle) {
        // appendQueryParameter percent-encodes each value, so scopes containing commas or spaces
        // arrive intact in the URL.
        Uri.Builder url = Uri.parse(AppConfig.getAuthorizeUrl(KwaiAPIFactory.getContext())).buildUpon()
                .appendQueryParameter("app_id", KwaiAPIFactory.getAppId())
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", AppConfig.getRedirectUri(KwaiAPIFactory.getContext()))
                .appendQueryParameter("sign", signature);
        // Without extra the URL has no state parameter at all, not an empty one.
        if (extra != null) {
            url.appendQueryParameter("state", extra);
        }
        bundle.putString("extra_url", url.build().toString());
        bundle.putInt("extra_request_code", 1000);
    }
}
