/*
 * Attempts a silent login from the game token saved on the device. On a worker thread it loads the
 * stored token and fails early if there is none or its saved scopes no longer match the configured
 * ones. Otherwise it exchanges the stored refresh token for a fresh token. Each outcome, success
 * or failure, is packed into a LoginCommand tagged with the auto-login command name and delivered
 * by starting the handler activity inside the calling app's package, so results never come back
 * through execute's return value.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.GlobalConfig;
import com.kwai.opensdk.common.util.TokenStorage;
import com.kwai.opensdk.gametoken.GameTokenManager;

import java.util.Set;

public class AutoLoginRequest extends ApiRequest {
    @Override
    public boolean isAppLogin() {
        // Auto login never goes through the external app, so this request always reports false.
        return false;
    }

    @Override
    public boolean execute(final Activity activity) {
        // Storage reads and the refresh call run on a background thread, so execute returns true
        // at once; true means only that the work was scheduled, not that login succeeded.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The game token and the refresh token below are read under the same storage key,
                // so they belong to the same saved account.
                GameToken gameToken = TokenStorage.getGameToken(KwaiAPIFactory.getContext(), "kwai");
                if (gameToken == null) {
                    startWithError(activity, ResultCode.AUTO_LOGIN_FAIL_NO_ACCOUNT, "auto login fail,not account history");
                    return;
                } else if (isScopeChanged(gameToken)) {
                    startWithError(activity, ResultCode.AUTO_LOGIN_FAIL_SCOPE_CHANGE, "auto login fail,scope config change");
                    return;
                }

                // refreshToken gets both the saved game token and its refresh token; a null result
                // is treated below as a network failure rather than a server rejection.
                LoginCommand loginCommand = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(), gameToken, TokenStorage.getRefreshToken(KwaiAPIFactory.getContext(), "kwai"));

                if (loginCommand != null) {
                    if (loginCommand.isSuccess()) {
                        // Only sign, game token and open id are copied from the server reply;
                        // other fields of the stored token, such as scope and game id, are kept,
                        // and the flag marks that this session came from a refresh. onGetGameToken
                        // runs before the handler activity starts, so the factory already holds
                        // the new token when the result is delivered.
                        gameToken.setTokenSign(loginCommand.getToken().getTokenSign());
                        gameToken.setGameToken(loginCommand.getToken().getGameToken());
                        gameToken.setOpenId(loginCommand.getToken().getOpenId());
                        gameToken.setLoginByRefreshToken(true);
                        KwaiAPIFactory.onGetGameToken(gameToken);
                        startWithToken(activity, gameToken);
                    } else {
                        // Server error codes pass through unchanged, and GameTokenManager turns
                        // the code and the server message into the text that is sent on.
                        startWithError(activity, loginCommand.getErrorCode(), GameTokenManager.getErrorMessage(loginCommand.getErrorCode(),
                                loginCommand.getErrorMsg()));
                    }
                } else {
                    startWithError(activity, ResultCode.AUTO_LOGIN_FAIL_SERVER_TIMEOUT, "auto login fail,network error");
                }
            }
        });
        return true;
    }

    /**
     * Returns true when a new login is needed because scopes differ. The configured scope list
     * only switches the check on; when it is null or empty, nothing counts as changed. Example:
     * all scopes {a,b} and cached "a" parsed to {a} gives different sizes and returns true; {a,b}
     * against cached {a,c} has equal sizes, but b is missing, so it also returns true.
     */
    private boolean isScopeChanged(GameToken gameToken) {
        if (gameToken == null) {
            return false;
        }

        if (GlobalConfig.getScopeConfig() != null && GlobalConfig.getScopeConfig().size() > 0) {
            //本地存储的登入态没有scope,重新登入让其重新获取
            if (TextUtils.isEmpty(gameToken.getScope())) {
                return true;
            }

            Set<String> origScopes = KwaiScopes.getAllScopes();
            Set<String> cachedScopes = KwaiScopes.parseScopes(gameToken.getScope());
            //配置文件里的scope权益数量与本地存储不一致
            if(origScopes.size() != cachedScopes.size()){
                return true;
            }
            //scope中存在差异
            for (String scope : origScopes) {
                if (!cachedScopes.contains(scope)) {
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * 自动登入失败。
     */
    public void startWithError(Activity activity, int errorCode, String errorMsg) {
        // Called from the worker thread in execute. The target is found by class name, built from
        // the calling app's package plus a fixed suffix, so the host app must declare that
        // activity.
        LoginCommand command = new LoginCommand();
        command.setErrorCode(errorCode);
        command.setErrorMsg(errorMsg);
        command.setCommand("kwai.localtoken.autologin");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        command.writeToIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * 自动登入成功。
     */
    public void startWithToken(Activity activity, GameToken gameToken) {
        LoginCommand command = new LoginCommand();
        // 1 is the success code that LoginCommand.isSuccess checks for.
        command.setErrorCode(1);
        command.setToken(gameToken);
        command.setCommand("kwai.localtoken.autologin");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        command.writeToIntent(intent);
        activity.startActivity(intent);
    }

    @Override
    public void notifyAppUnavailable() {

    }
}
