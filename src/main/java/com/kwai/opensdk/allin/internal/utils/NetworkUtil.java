package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * "wifi", "mobile" or another type name in lower case; null when there is no connection.
     */
    public static String getNetWorkType(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getTypeName().toLowerCase();
    }

    /**
     * The connection type for reports: "none" when there is none.
     */
    public static String getNetType(Context context) {
        String type = getNetWorkType(context);
        return type == null ? "none" : type;
    }
}
