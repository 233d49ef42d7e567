package com.kwai.opensdk.allin.internal.utils;

import com.kwai.opensdk.allin.internal.GlobalData;

/**
 * SDK switches and the game server's addresses. The server is the setting kwai_server_host of
 * allin_developer_config.properties in the app's assets.
 */
public class Constant {
    public static boolean DEBUG = false;
    public static boolean isUserTest = false;
    public static boolean sNeedRealTimeUploadMonitor = true;

    public static String getLoginHost() {
        return GlobalData.getPropertieByKey("kwai_server_host", "");
    }

    public static String getLoginUrl() {
        return getLoginHost() + "/game/login";
    }

    public static String getOpenUrl() {
        return getLoginHost() + "/game/open_ids";
    }

    public static String getMonitorUrl() {
        return getLoginHost() + "/game/monitor";
    }
}
