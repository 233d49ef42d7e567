package com.kwai.sdk;

import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.allin.client.Code;

/**
 * Turns the Kwai SDK's result codes (10xx) into AllIn codes (-100x); any other code is kept.
 */
public class ErrorCodeUtils {
    public static int toAllInErrorCode(int kwaiCode) {
        switch (kwaiCode) {
            case ResultCode.LOGIN_FAIL_NO_ACTIVITY:
                return Code.ERROR_CODE_INVALID_PARAMETER;
            case ResultCode.LOGIN_FAIL_CANCEL_BY_USER:
                return Code.ERROR_CODE_OPERATION_CANCELED;
            case ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT:
                return Code.ERROR_CODE_KWAI_APP_NOT_INSTALL;
            case ResultCode.LOGIN_FAIL_REFRESH_TOKEN_WITHOUT_LOGIN:
            case ResultCode.AUTO_LOGIN_FAIL_NO_ACCOUNT:
                return Code.ERROR_CODE_NOT_LOGIN;
            case ResultCode.NETWORK_ERROR_REFRESH_TOKEN:
            case ResultCode.AUTO_LOGIN_FAIL_SERVER_TIMEOUT:
                return Code.ERROR_CODE_NETWORK_ERROR;
            case ResultCode.AUTO_LOGIN_FAIL_SCOPE_CHANGE:
                return Code.ERROR_CODE_SCOPE_CHANGE_NEED_RELOGIN;
            default:
                return kwaiCode;
        }
    }
}
