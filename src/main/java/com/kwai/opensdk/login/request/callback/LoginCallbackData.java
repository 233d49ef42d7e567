package com.kwai.opensdk.login.request.callback;

import android.os.Bundle;

/**
 * The Kwai app's answer to an authorization request: code 1 with an auth code on success, else an
 * error code (-1 when it sent none) and message.
 */
public class LoginCallbackData {
    private final int errorCode;
    private final String errorMessage;
    private final String authCode;
    private final String openId;
    private final String openServiceToken;
    private final String gameParams;

    public LoginCallbackData(Bundle data) {
        errorCode = data.getInt("kwai_response_error_code", -1);
        errorMessage = data.getString("kwai_response_error_msg");
        authCode = data.getString("kwai_response_code");
        openId = data.getString("kwai_response_open_id");
        openServiceToken = data.getString("kwai_response_service_token");
        gameParams = data.getString("kwai_response_game_params");
    }

    public boolean isSuccess() {
        return errorCode == 1 && authCode != null && !authCode.isEmpty();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenServiceToken() {
        return openServiceToken;
    }

    /**
     * The JSON the request sent along (extra_game_id, extra_game_token), handed back unchanged.
     */
    public String getGameParams() {
        return gameParams;
    }
}
