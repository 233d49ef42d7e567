package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;

import com.kwai.opensdk.common.util.NetworkUtils;

public class NetworkUtil {
    /**
     * "wifi", "mobile" or "other"; null when there is no connection.
     */
    public static String getNetWorkType(Context context) {
        return context == null ? null : NetworkUtils.getNetworkType(context);
    }

    /**
     * The connection type for reports: "none" when there is none.
     */
    public static String getNetType(Context context) {
        String type = getNetWorkType(context);
        return type == null ? "none" : type;
    }
}
