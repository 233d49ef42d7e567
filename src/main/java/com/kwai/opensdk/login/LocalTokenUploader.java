/*
 * Sends a logout for a given game id and game token on a background thread, using the factory's
 * context rather than the activity passed to execute. KwaiLoginView uses it to sign out a previous
 * game's token when a web login returns a token for a different game.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.gametoken.GameTokenManager;

public class LocalTokenUploader extends ApiRequest {
    private String gameId;
    private String gameToken;
    private String appId;

    public LocalTokenUploader(String gameId, String gameToken, String appId) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.appId = appId;
    }

    @Override
    public boolean isAppLogin() {
        return false;
    }

    @Override
    public boolean execute(Activity activity) {
        // Any empty argument makes execute return false without a request. True means only that
        // the logout was scheduled, not that it succeeded.
        if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken) ||  TextUtils.isEmpty(appId)){
            return false;
        }
        final Context context = KwaiAPIFactory.getContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameTokenManager.logout(context, appId, gameId, gameToken);
            }
        });
        return true;
    }

    @Override
    public void notifyAppUnavailable() {

    }
}
