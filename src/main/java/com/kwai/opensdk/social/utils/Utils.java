package com.kwai.opensdk.social.utils;

import android.content.Context;

import com.kwai.opensdk.common.util.AppUtils;

public class Utils {
    /**
     * The social API level the Kwai app serves (meta-data com.kwai.opensdk.social_api_level); 0
     * without the app.
     */
    public static int getKwaiAppSupportOpenSocialAPILevel(Context context) {
        return AppUtils.getKwaiMetaInt(context, "com.kwai.opensdk.social_api_level");
    }
}
