package com.kwai.opensdk.common;

import android.content.Context;

/**
 * Where the H5 login page signs in (setting kwai_authorize_url) and where it sends the user back
 * with the code (setting kwai_redirect_uri).
 */
public class AppConfig {
    public static String getAuthorizeUrl(Context context) {
        return CommonConstant.getSetting(context, "kwai_authorize_url");
    }

    public static String getRedirectUri(Context context) {
        return CommonConstant.getSetting(context, "kwai_redirect_uri");
    }
}
