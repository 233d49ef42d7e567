/*
 * Integer failure codes grouped into login, live, watch-live and auto-login. Success is reported
 * separately as code 1 in notifyLoginListeners, and the login callback falls back to
 * LOGIN_FAIL_CANCEL_BY_USER when it receives code -1.
 */
package com.kwai.opensdk;

public class ResultCode {
    public static final int LOGIN_FAIL_NO_ACTIVITY = 1001;
    public static final int LOGIN_FAIL_CANCEL_BY_USER = 1002;
    public static final int LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT = 1003;
    public static final int LOGIN_FAIL_REFRESH_TOKEN_WITHOUT_LOGIN = 1004;
    public static final int NETWORK_ERROR_REFRESH_TOKEN = 1005;

    public static final int LIVE_FAIL_NO_GAMETOKEN = 1007;
    public static final int LIVE_FAIL_CANCEL_BY_USER = 1008;
    public static final int LIVE_FAIL_NO_ACTIVITY = 1009;

    public static final int WATCH_LIVE_FAIL_NO_GAMETOKEN = 1010;
    public static final int WATCH_LIVE_FAIL_CANCEL_BY_USER = 1011;
    public static final int WATCH_LIVE_FAIL_NO_ACTIVITY = 1012;

    /**AUTO LOGIN*/
    public static final int AUTO_LOGIN_FAIL_NO_ACCOUNT = 1013;
    public static final int AUTO_LOGIN_FAIL_SCOPE_CHANGE = 1014;
    public static final int AUTO_LOGIN_FAIL_SERVER_TIMEOUT = 1015;
}
