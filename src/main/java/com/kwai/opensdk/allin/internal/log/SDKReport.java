/*
 * Defines the event names the SDK reports under and hands each report to Flog.report, so callers
 * pass one of these keys as the type together with a map of string fields.
 */
package com.kwai.opensdk.allin.internal.log;

import java.util.Map;

public class SDKReport {

    /**
     * The share, pay and VOIP names come in pairs or triples, so a start and its outcome can be
     * logged as separate events.
     */
    public static final String ALLIN_SDK_KWAI_SHARE_RESULT = "allin_sdk_kwai_share_result";
    public static final String ALLIN_SDK_KWAI_SHARE = "allin_sdk_kwai_share";

    public static final String ALLIN_SDK_BIND = "allin_sdk_bind";
    public static final String ALLIN_SDK_GAME_DETAIL = "allin_sdk_game_detail";
    public static final String ALLIN_SDK_REFRESH_TOKEN = "allin_sdk_refresh_token";
    public static final String ALLIN_SDK_SECURITY = "allin_sdk_security";
    public static final String ALLIN_SDK_LINK = "allin_sdk_link";
    public static final String ALLIN_SDK_PAY = "allin_sdk_pay";
    public static final String ALLIN_SDK_PAY_START = "allin_sdk_pay_start";
    public static final String ALLIN_SDK_PAY_FAIL = "allin_sdk_pay_fail";
    public static final String ALLIN_SDK_UPLOAD_DEVICEID = "allin_sdk_deviceid";
    public static final String ALLIN_SDK_CDN_DOWNLOAD = "allin_sdk_cdn_download";
    public static final String ALLIN_SDK_LOGIN = "allin_sdk_login";
    public static final String ALLIN_SDK_CRASH_INFO = "allin_sdk_crash_info";
    public static final String ALLIN_SDK_INIT = "allin_sdk_init";
    public static final String ALLIN_SDK_FILE_UPLOAD = "allin_sdk_file_upload";
    public static final String ALLIN_SDK_LOGOUT = "allin_sdk_logout";
    public static final String ALLIN_SDK_LAUNCH = "allin_sdk_launch";
    public static final String ALLIN_SDK_AUTO_LOGIN = "allin_sdk_auto_login";
    public static final String ALLIN_SDK_VOIP_ENTER = "allin_sdk_voip_enter";
    public static final String ALLIN_SDK_VOIP_EXIT = "allin_sdk_voip_exit";
    public static final String ALLIN_SDK_SWITCHACCOUNT = "allin_sdk_switchaccount";
    public static final String ALLIN_REALNAME_REGISTER = "allin_sdk_realname";

    /**
     * Unlike the other names this one is private, so it is not available as a report type to
     * callers outside the class.
     */
    private static final String BUGLY_CRASH_CALLBACK = "BUGLY_CRASH_CALLBACK";

    public static final String ALLIN_ANTI_ADDICTION = "allin_sdk_antiaddict";

    /**
     * Passes both arguments straight through with no checks or copying, so whatever Flog.report
     * does with a null or empty map applies here.
     */
    public static void report(String type, Map<String, String> values) {
        Flog.report(type, values);
    }
}
