/*
 * Login result carried between SDK components as intent extras. writeToIntent flattens the error
 * code, message, command name, token fields and switch-account flag, and readFromBundle rebuilds
 * the error fields, token fields and flag. The key strings in both methods must match, since the
 * receiving side reads back exactly what was written.
 */
package com.kwai.opensdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.opensdk.common.ApiResponse;
import com.kwai.opensdk.common.data.GameToken;

public class LoginCommand extends ApiResponse {

    private GameToken token;
    private boolean switchAccount;

    public LoginCommand() {
    }

    public LoginCommand(Bundle data) {
        readFromBundle(data);
    }

    public void writeToIntent(Intent intent) {
        // The command name is put directly on the intent; the remaining values go into a bundle
        // that is merged into the extras.
        intent.putExtra("kwai_command", getCommand());

        Bundle bundle = new Bundle();
        bundle.putInt("kwai_response_error_code", getErrorCode());
        bundle.putString("kwai_response_error_msg", getErrorMsg());

        // Token fields are written only when a token is set, so a failure result carries none of
        // them.
        if (token != null) {
            bundle.putString("game_id", token.getGameId());
            bundle.putString("game_token", token.getGameToken());
            bundle.putString("token_sign", token.getTokenSign());
            bundle.putBoolean("isTourist", token.isTourist());
            bundle.putBoolean("isStandAlone", token.isStandAlone());
            bundle.putBoolean("loginByRefreshToken", token.isLoginByRefreshToken());
            bundle.putInt("kwaiLoginType", token.getLoginType());
            bundle.putString("openId", token.getOpenId());
        }

        bundle.putBoolean("switch_account", switchAccount);
        intent.putExtras(bundle);
    }

    @Override
    public void readFromBundle(Bundle data) {
        super.readFromBundle(data);
        String openid = null;
        String gameToken = data.getString("game_token");
        String tokenSign = data.getString("token_sign");
        String gameId = data.getString("game_id");
        boolean isTourist = data.getBoolean("isTourist");
        boolean isStandAlone = data.getBoolean("isStandAlone");
        boolean loginByRefreshToken = data.getBoolean("loginByRefreshToken");
        int kwaiLoginType = data.getInt("kwaiLoginType");
        openid = data.getString("openId");

        switchAccount = data.getBoolean("switch_account");
        // A token is rebuilt only if at least one of game id, game token or sign is non-empty;
        // missing booleans read as false and a missing login type as 0. Example: a failure intent
        // has none of the three, so getToken stays null.
        if (!TextUtils.isEmpty(gameId) || !TextUtils.isEmpty(gameToken) || !TextUtils.isEmpty(tokenSign)) {
            token = new GameToken(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, kwaiLoginType, openid);
        }
    }

    public void setToken(GameToken token) {
        this.token = token;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    public GameToken getToken() {
        return token;
    }

    /**
     * 1 is the success code set by every startWithToken and startTokenLogin path.
     */
    public boolean isSuccess() {
        return getErrorCode() == 1;
    }
}
