/*
 * Stand-in for MSDK's crash plug-in type (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

public interface CrashInterface {
    void init();

    void logInfo(int logLevel, String logTag, String message);

    void setUserValue(String key, String value);

    void setUserId(String userId);

    void reportException(int category, String errorType, String errorMessage, String errorStack, HashMap<String, String> extraInfo);
}
