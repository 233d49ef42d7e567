/*
 * Refreshes the saved login on a background thread. It loads the stored game token, exchanges its
 * refresh token through GameTokenManager, updates the loaded token object with the server's new
 * sign, token and open id, and reports the result by starting the handler activity with a
 * LoginCommand tagged as a refresh. The flow matches auto login, except that there is no scope
 * check and the error codes are refresh-specific.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.TokenStorage;
import com.kwai.opensdk.gametoken.GameTokenManager;

public class RefreshTokenRequest extends ApiRequest {
    @Override
    public boolean isAppLogin() {
        return false;
    }

    @Override
    public boolean execute(final Activity activity) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameToken gameToken = TokenStorage.getGameToken(KwaiAPIFactory.getContext(), "kwai");
                // No saved token means there was no earlier login, so the request fails with
                // LOGIN_FAIL_REFRESH_TOKEN_WITHOUT_LOGIN.
                if(gameToken == null){
                    startWithError(activity, ResultCode.LOGIN_FAIL_REFRESH_TOKEN_WITHOUT_LOGIN, "refresh token fail,not account history");
                    return;
                }
                LoginCommand loginCommand = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(),gameToken, TokenStorage.getRefreshToken(KwaiAPIFactory.getContext(),"kwai"));
                // A null result from refreshToken is reported as NETWORK_ERROR_REFRESH_TOKEN; a
                // non-null failure passes the server's code through.
                if (loginCommand != null) {
                    if(loginCommand.isSuccess()){
                        // Only these three fields are replaced, so scope and game id stay as
                        // stored. onGetGameToken runs before the handler activity is started.
                        gameToken.setTokenSign(loginCommand.getToken().getTokenSign());
                        gameToken.setGameToken(loginCommand.getToken().getGameToken());
                        gameToken.setOpenId(loginCommand.getToken().getOpenId());
                        gameToken.setLoginByRefreshToken(true);
                        KwaiAPIFactory.onGetGameToken(gameToken);
                        startWithToken(activity, gameToken);
                    }else{
                        startWithError(activity, loginCommand.getErrorCode(), GameTokenManager.getErrorMessage(loginCommand.getErrorCode(),
                                loginCommand.getErrorMsg()));
                    }
                } else {
                    startWithError(activity, ResultCode.NETWORK_ERROR_REFRESH_TOKEN, "refresh token fail,network error");
                }
            }
        });
        return true;
    }

    /**
     * Runs on the worker thread from execute. The target class name is built from the calling
     * app's package, so the host must declare that activity.
     */
    public void startWithError(Activity activity, int errorCode, String errorMsg) {
        LoginCommand command = new LoginCommand();
        command.setErrorCode(errorCode);
        command.setErrorMsg(errorMsg);
        command.setCommand("kwai.localtoken.refresh");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        command.writeToIntent(intent);
        activity.startActivity(intent);
    }

    public void startWithToken(Activity activity, GameToken gameToken) {
        LoginCommand command = new LoginCommand();
        // 1 is the success code that LoginCommand.isSuccess tests.
        command.setErrorCode(1);
        command.setToken(gameToken);
        command.setCommand("kwai.localtoken.refresh");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        command.writeToIntent(intent);
        activity.startActivity(intent);
    }

    @Override
    public void notifyAppUnavailable() {

    }
}
