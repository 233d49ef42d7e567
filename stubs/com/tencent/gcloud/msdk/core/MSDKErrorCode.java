/*
 * Stand-in for MSDK's error code table (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core;

import android.util.SparseArray;

public class MSDKErrorCode {
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(0, "SUCCESS");
        MESSAGES.put(1, "NO_ASSIGN");
        MESSAGES.put(2, "CANCEL");
        MESSAGES.put(3, "SYSTEM_ERROR");
        MESSAGES.put(4, "NETWORK_ERROR");
        MESSAGES.put(5, "MSDK_SERVER_ERROR");
        MESSAGES.put(7, "NOT_SUPPORT");
        MESSAGES.put(9, "INVALID_ARGUMENT");
        MESSAGES.put(11, "INVALID_FILE");
        MESSAGES.put(13, "NEED_CONFIG");
        MESSAGES.put(15, "APP_NOT_INSTALL");
        MESSAGES.put(17, "NEED_PLUGIN");
        MESSAGES.put(9999, "THIRD_ERROR");
    }

    public static String get(int code) {
        return MESSAGES.get(code, "UNKNOWN");
    }
}
