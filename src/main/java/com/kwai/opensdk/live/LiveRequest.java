/*
 * Opens the Kwai app's authorization screen for live streaming and sends any failure through the
 * same handler that later receives the app's answer. execute checks the activity, builds an
 * AppLoginRequest with the game id and token as JSON extra, replaces its command with the live
 * command, registers the handler with KwaiAPIFactory and starts the activity for a result.
 * command, scope, noActivityCode and handler are protected hooks, so a subclass can reuse this
 * flow with different values.
 */
package com.kwai.opensdk.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.login.request.app.AppLoginRequest;

import org.json.JSONObject;

/**
 * Asks the Kwai app to authorize a live stream for the game user; the answer comes back as
 * "kwai.live" and its LiveInfo goes to the live listeners.
 */
public class LiveRequest extends ApiRequest {
    /**
     * Hands a live answer to the live listeners. It lives as long as the process, since the
     * factory keeps the handler only weakly.
     */
    private static final LiveHandler LIVE_HANDLER = new LiveHandler() {
        @Override
        public void onLiveInfo(LiveInfo liveInfo) {
            // Every registered listener receives the same LiveInfo object, failures included.
            for (ILiveListener listener : KwaiAPIFactory.getClientLiveListenerList()) {
                listener.onLiveResult(liveInfo);
            }
        }
    };
    private final String gameId;
    private final String gameToken;

    public LiveRequest(String gameId, String gameToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;
    }

    protected String command() {
        return "kwai.live";
    }

    protected String scope() {
        return KwaiScopes.getLiveScopes();
    }

    protected int noActivityCode() {
        return ResultCode.LIVE_FAIL_NO_ACTIVITY;
    }

    protected LiveHandler handler() {
        return LIVE_HANDLER;
    }

    @Override
    public boolean isAppLogin() {
        return true;
    }

    @Override
    public boolean execute(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            // Reported through the handler instead of thrown, so listeners see this failure as a
            // LiveInfo like any other.
            fail(noActivityCode(), "activity is finish or is null");
            return false;
        }
        Bundle bundle = new Bundle();
        AppLoginRequest request;
        try {
            // This JSON comes back unchanged as the answer's game params. A failure while building
            // it is reported with the no-activity code.
            request = new AppLoginRequest(scope(), KwaiScopes.defaultAppId, KwaiScopes.codeScope,
                    new JSONObject().put("extra_game_id", gameId).put("extra_game_token", gameToken).toString());
        } catch (Exception e) {
            fail(noActivityCode(), e.getMessage());
            return false;
        }
        request.setPackageName(packageName);
        request.fillBundle(bundle);
        // Must come after fillBundle, which writes kwai.login under the same key. This overwrite
        // is what makes the answer come back as a live answer.
        bundle.putString("kwai_command", command());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://authorization")).putExtras(bundle);
        // Registered before the activity starts, so the handler is already in place when the
        // answer arrives.
        KwaiAPIFactory.setLiveHandler(handler());
        try {
            activity.startActivityForResult(intent, 0);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e("LiveRequest", "Kwai activity not found");
            notifyAppUnavailable();
            return false;
        }
    }

    @Override
    public void notifyAppUnavailable() {
        // Uses a login result code rather than a live one when the Kwai app is missing or
        // unsupported.
        fail(ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT, "kwai app not install or not support");
    }

    private void fail(int code, String msg) {
        LiveInfo info = new LiveInfo();
        info.setResultCode(code);
        info.setErrorMsg(msg);
        handler().onLiveInfo(info);
    }
}
