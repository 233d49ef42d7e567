/*
 * Implements the public API by turning each call into an ApiRequest sent through sendRequest, and
 * by decoding results that come back as Intents in handleResponse. The command extra of the
 * returned Intent picks the path. Login and live callbacks are checked against the caller package,
 * then exchange the auth code off the calling thread and pass the outcome to the weakly held
 * LoginHandler or LiveHandler. Local-token commands notify the registered login listeners on the
 * main thread. Tokens, the login flag, listeners, handlers and the app id all live in
 * KwaiAPIFactory, so the factory must be initialized first.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.common.ApiResponse;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ThreadUtil2;
import com.kwai.opensdk.gametoken.GameTokenManager;
import com.kwai.opensdk.live.LiveChangeUserRequest;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.live.LiveRequest;
import com.kwai.opensdk.login.AutoLoginRequest;
import com.kwai.opensdk.login.GameLoginRequest;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.LocalTokenUploader;
import com.kwai.opensdk.login.LoginCommand;
import com.kwai.opensdk.login.RefreshTokenRequest;
import com.kwai.opensdk.login.request.callback.LoginCallbackData;
import com.kwai.opensdk.view.LiveService;
import com.kwai.opensdk.watchlive.WatchLiveRequest;

import org.json.JSONObject;

final class KwaiAPIImpl implements IKwaiAPI {

    /**
     * Application context from the factory; used for the token exchanges in handleResponse.
     */
    private Context context;

    KwaiAPIImpl(Context context) {
        this.context = context;
    }

    @Override
    public void autoLogin(Activity activity) {
        ApiRequest request = new AutoLoginRequest();
        sendRequest(activity, request);
    }

    @Override
    public void changeLiveUser(final Activity activity, final String gameId,
                               final String gameToken) {

        // Runs on ThreadUtil2's executor, so the method returns before the request is sent and
        // failures are only logged.
        ThreadUtil2.execute(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent();
                try {
                    // Checked inside the task because the activity may finish between scheduling
                    // and running.
                    if (activity == null || activity.isFinishing()) {
                        Logger.error("KwaiAPIV2", "chaneLiveUser error ,Please don't finish activity");
                        return;
                    }
                    intent.putExtra("extra_game_id", gameId);
                    intent.putExtra("extra_game_token", gameToken);

                    LiveChangeUserRequest changeUserRequest = new LiveChangeUserRequest(activity,
                            intent);
                    LiveService liveService = LiveService.getInstance();
                    // Reuses the existing LiveService instance if there is one, otherwise creates
                    // one from this activity.
                    if (liveService == null) {
                        liveService = LiveService.create(activity);
                    }
                    liveService.send(changeUserRequest);
                } catch (ActivityNotFoundException e) {
                    // Logged only; nothing is reported to the live listeners here.
                    Logger.error("KwaiAPIV2", " changeLiveUser Kwai activity not found");
                }
            }
        });
    }

    // 调用方不是本应用时，校验快手App的签名
    private boolean checkCallerPackage(Activity activity) {
        // Callbacks from this app's own package pass without checks. Any other caller must be the
        // single allowed package and must pass validateApp; on failure the activity is finished
        // and false is returned. getCallingPackage is null when the activity was not started for a
        // result, so such callbacks are rejected.
        if (!context.getPackageName().equals(activity.getCallingPackage())) {
            // Only the Kwai app may answer here; any other caller is turned away.
            if (!"com.smile.gifmaker".equals(activity.getCallingPackage())) {
                Logger.error("KwaiAPIV2", "Package name is " + activity.getCallingPackage());
                activity.finish();
                return false;
            }

            if (!KwaiAPIFactory.validateApp()) {
                Logger.error("KwaiAPIV2", "kwai Signature wrong.");
                activity.finish();
                return false;
            }
        }

        return true;
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        return KwaiAPIFactory.getKwaiAppSupportAPILevel();
    }

    @Override
    public KwaiLoginType getKwaiLoginType(int loginType) {
        // Maps by enum ordinal: APP's ordinal gives APP, H5's gives H5, and any other int gives
        // null.
        KwaiLoginType kwaiLoginType = null;
        if (loginType == KwaiLoginType.APP.ordinal()) {
            kwaiLoginType = KwaiLoginType.APP;
        } else if (loginType == KwaiLoginType.H5.ordinal()) {
            kwaiLoginType = KwaiLoginType.H5;
        }
        return kwaiLoginType;
    }

    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    @Override
    public boolean handleResponse(Intent data, Activity activity) {
        // Dispatches on the kwai_command extra. Except when checkCallerPackage rejects the caller,
        // every branch finishes the activity. The return is true for a recognised command and
        // false for an unknown command or a rejected caller.
        if ("kwai.login".equals(
                data.getStringExtra("kwai_command"))) {
            // Only the login and live branches verify the caller; the local-token branches do not.
            if (!checkCallerPackage(activity)) {
                return false;
            }
            // 如果是登录的回调
            final LoginCallbackData loginCallbackData = new LoginCallbackData(data.getExtras());
            Logger.verbose("KwaiAPIV2", "" + loginCallbackData.isSuccess());

            // The exchange runs on AsyncTask's default executor, off the calling thread; the
            // activity is finished below without waiting for it.
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    LoginCommand loginCommand;
                    if (loginCallbackData.isSuccess()) {
                        // The open-service token is stored before the exchange, so it is kept even
                        // if the game-token exchange fails.
                        KwaiAPIFactory.saveOpenServiceToken(loginCallbackData);
                        loginCommand = GameTokenManager.loginByKwai(context,
                                KwaiAPIFactory.getAppId(), loginCallbackData.getAuthCode(), false, false, KwaiLoginType.APP);
                        if (loginCommand.isSuccess()) {
                            // If a token for a different game id was stored, the old one goes to
                            // LocalTokenUploader before onGetGameToken replaces it. Example:
                            // stored id A and new id B uploads A's token; stored A and new A
                            // uploads nothing.
                            if (KwaiAPIFactory.getGameToken() != null &&
                                    !KwaiAPIFactory.getGameToken().getGameId().equals(loginCommand.getToken().getGameId())) {
                                new LocalTokenUploader(KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(), KwaiAPIFactory.getAppId()).execute(null);
                            }
                            KwaiAPIFactory.onGetGameToken(loginCommand.getToken());
                        }
                    } else {
                        // A failed callback becomes a LoginCommand carrying the error. A code of
                        // -1 is replaced by LOGIN_FAIL_CANCEL_BY_USER (1002); any other code
                        // passes through unchanged.
                        loginCommand = new LoginCommand();
                        loginCommand.setErrorCode(loginCallbackData.getErrorCode() != -1 ?
                                loginCallbackData.getErrorCode() : ResultCode.LOGIN_FAIL_CANCEL_BY_USER);
                        loginCommand.setErrorMsg(loginCallbackData.getErrorMessage());
                    }
                    // The result goes only to the LoginHandler. If that handler was cleared or
                    // collected, the result is just logged.
                    if (KwaiAPIFactory.getLoginHandler() != null) {
                        KwaiAPIFactory.getLoginHandler().onLoginResult(loginCommand);
                    } else {
                        Logger.error("KwaiAPIV2", "getLoginHandler == null ");
                    }
                }
            });
        } else if ("kwai.localtoken.login".equals(
                data.getStringExtra("kwai_command"))) {
            // These three branches carry a finished LoginCommand in the extras, so listeners are
            // notified directly and the login flag is set only on success; they differ only in the
            // listener type passed.
            LoginCommand loginCommand = new LoginCommand(data.getExtras());
            notifyLoginListeners(loginCommand, KwaiLoginListenerType.APP_OR_PHONE);
            if (loginCommand.isSuccess()) {
                KwaiAPIFactory.markLoginSuccess();
                Logger.info("KwaiAPIV2", "Login success ");
            }
            activity.finish();
            return true;
        } else if ("kwai.localtoken.refresh".equals(data.getStringExtra("kwai_command"))) {
            LoginCommand loginCommand = new LoginCommand(data.getExtras());
            notifyLoginListeners(loginCommand, KwaiLoginListenerType.REFRESH);
            if (loginCommand.isSuccess()) {
                KwaiAPIFactory.markLoginSuccess();
                Logger.info("KwaiAPIV2", " refresh Login success ");
            }
            activity.finish();
            return true;
        } else if ("kwai.localtoken.autologin".equals(
                data.getStringExtra("kwai_command"))) {
            LoginCommand loginCommand = new LoginCommand(data.getExtras());
            notifyLoginListeners(loginCommand, KwaiLoginListenerType.AUTO_LOGIN);
            if (loginCommand.isSuccess()) {
                KwaiAPIFactory.markLoginSuccess();
                Logger.info("KwaiAPIV2", " refresh auto login success ");
            }
            activity.finish();
            return true;
        } else if ("kwai.live".equals(
                data.getStringExtra("kwai_command")) ||
                "kwai.watchlive".equals(
                        data.getStringExtra("kwai_command"))) {
            if (!checkCallerPackage(activity)) {
                return false;
            }
            // 如果是直播的回调，用授权码换取直播信息
            final LoginCallbackData loginCallbackData = new LoginCallbackData(data.getExtras());
            // Separates live from watch-live for the exchange; both share this branch and the
            // LiveHandler.
            final boolean isLiveCommand =
                    "kwai.live".equals(data.getStringExtra("kwai_command"));
            AsyncTask.execute(new Runnable() {

                @Override
                public void run() {
                    // Starts as an empty LiveInfo so the handler always gets an object; if parsing
                    // or the exchange throws, that empty object is delivered, and only the log
                    // records the failure.
                    LiveInfo liveInfo = new LiveInfo();
                    if (loginCallbackData.isSuccess()) {
                        try {
                            // gameParams must be a JSON object string; optString yields an empty
                            // string for a missing extra_game_id or extra_game_token.
                            JSONObject jsonObject =
                                    new JSONObject(loginCallbackData.getGameParams());
                            liveInfo = GameTokenManager.getLiveTokenByKwai(
                                    context,
                                    KwaiAPIFactory.getAppId(),
                                    jsonObject.optString("extra_game_id"),
                                    jsonObject.optString("extra_game_token"),
                                    loginCallbackData.getAuthCode(),
                                    isLiveCommand);
                        } catch (Exception e) {
                            Logger.error("KwaiAPIV2", e.getMessage());
                        }
                    } else {
                        // Failure codes pass through unchanged, unlike the login branch, which
                        // maps -1.
                        liveInfo.setResultCode(loginCallbackData.getErrorCode());
                        liveInfo.setErrorMsg(loginCallbackData.getErrorMessage());
                    }

                    if (KwaiAPIFactory.getLiveHandler() != null) {
                        KwaiAPIFactory.getLiveHandler().onLiveInfo(liveInfo);
                    } else {
                        Logger.error("KwaiAPIV2", "live getLoginHandler == null ");
                    }
                }
            });
        } else {
            // Unknown commands still close the activity but report false.
            activity.finish();
            return false;
        }
        activity.finish();
        return true;
    }

    // 判断当前手机是否安装了快手，若安装返回true，否则返回false
    @Override
    public boolean isKwaiAppInstalled() {
        return KwaiAPIFactory.isKwaiAppInstalledOnDevice();
    }

    // 判断当前游戏和app是否支持SDK_API,如果返回true 则表示SDK_API可用 返回false 则不可用
    @Override
    public boolean isKwaiAppSupportAPI() {
        // Example: level 1 gives false, level 2 gives true.
        return getKwaiAppSupportAPILevel() > 1;
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType type) {
        // Non-APP types, null included, always count as supported; APP needs the app installed and
        // an API level above 1. A fresh API instance is created here, which throws
        // IllegalStateException before init.
        IKwaiAPI api = KwaiAPIFactory.createKwaiAPI();
        return (type == KwaiLoginType.APP && api.isKwaiAppInstalled() && api.isKwaiAppSupportAPI()) ||
                type != KwaiLoginType.APP;
    }

    @Override
    public void login(Activity activity) {
        ApiRequest request = new GameLoginRequest();
        sendRequest(activity, request);
    }

    @Override
    public void login(Activity activity, KwaiLoginType loginType) {
        // The type is set on the request; sendRequest then applies the app checks only if the
        // request reports isAppLogin.
        ApiRequest request = new GameLoginRequest();
        ((GameLoginRequest) request).setLoginType(loginType);
        sendRequest(activity, request);
    }

    @Override
    public boolean logoff() {
        // The ids are captured before logout clears them, so the uploader gets the values that
        // were current; with no token all three stay empty.
        String gameId = "";
        String gameToken = "";
        String appId = "";
        if (KwaiAPIFactory.getGameToken() != null) {
            gameId = KwaiAPIFactory.getGameToken().getGameId();
            gameToken = KwaiAPIFactory.getGameToken().getGameToken();
            appId = KwaiAPIFactory.getAppId();
        }

        // The upload happens only when logout actually cleared a logged-in state; otherwise
        // nothing is sent and false is returned.
        if (KwaiAPIFactory.logout()) {
            new LocalTokenUploader(gameId, gameToken, appId).execute(null);
            return true;
        }

        return false;
    }

    @Override
    public void refreshToken(Activity activity) {
        ApiRequest request = new RefreshTokenRequest();
        sendRequest(activity, request);
    }

    @Override
    public LiveInfo refreshWatchLive(Context context, String gameId, String gameToken, String liveStreamId) {
        // Returns null for a null or empty liveStreamId. Otherwise the id is not passed on, and
        // the lookup with flag false runs synchronously on the calling thread.
        LiveInfo liveInfo = null;
        if (!TextUtils.isEmpty(liveStreamId)) {
            liveInfo = GameTokenManager.getLiveToken(context,
                    KwaiAPIFactory.getAppId(),
                    gameId,
                    gameToken,
                    false);
        }
        return liveInfo;
    }

    @Override
    public void registerLiveListener(ILiveListener liveListener) {
        // Null is dropped here; the factory also skips a listener that is already registered.
        if (liveListener != null) {
            KwaiAPIFactory.addLiveListener(liveListener);
        }
    }

    @Override
    public void registerLoginListener(ILoginListener loginListener) {
        if (loginListener != null) {
            KwaiAPIFactory.addLoginListener(loginListener);
        }
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener watchListener) {
        if (watchListener != null) {
            KwaiAPIFactory.addWatchLiveListener(watchListener);
        }
    }
    @Override
    public void requestLive(Activity activity, String gameId, String gameToken) {
        ApiRequest request = new LiveRequest(gameId, gameToken);
        sendRequest(activity, request);
    }
    @Override
    public void requestWatchLive(Activity activity, String gameId, String gameToken) {
        ApiRequest request = new WatchLiveRequest(gameId, gameToken);
        sendRequest(activity, request);
    }
    @Override
    public boolean sendRequest(Activity activity, ApiRequest req) {
        // A null request fails at once without calling onFinish. App-login requests must pass
        // validateApp and the API-level check (above 1); each failure calls req.onFinish before
        // returning false, so the request still gets its finish call.
        if (req == null) {
            Logger.error("KwaiAPIV2", "Please give me your request");
            return false;
        }
        if (req.isAppLogin()) {
            if (!KwaiAPIFactory.validateApp()) {
                Logger.error("KwaiAPIV2", "Please install latest kwai app");
                req.onFinish();
                return false;
            }
            if (!isKwaiAppSupportAPI()) {
                Logger.error("KwaiAPIV2", "Please install latest kwai app that support kwai api");
                req.onFinish();
                return false;
            }
        }
        // Every request that reaches execution is stamped with the caller's package; the return
        // value is whatever execute reports.
        req.setPackageName(activity.getPackageName());
        return req.execute(activity);
    }

    @Override
    public void unRegisterLiveListener(ILiveListener liveListener) {
        if (liveListener != null) {
            KwaiAPIFactory.removeLiveListener(liveListener);
        }
    }

    @Override
    public void unRegisterLoginListener(ILoginListener loginListener) {
        if (loginListener != null) {
            KwaiAPIFactory.removeLoginListener(loginListener);
        }
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener watchListener) {
        if (watchListener != null) {
            KwaiAPIFactory.removeWatchLiveListener(watchListener);
        }
    }

    /**
     * Posts one main-thread task per listener registered at the time of the call, so a listener
     * removed afterwards still receives its posted result. Success needs error code 1 and a
     * non-null token; anything else, including code 1 with no token, goes to onFail with the
     * command's code and message.
     */
    public void notifyLoginListeners(ApiResponse response, final KwaiLoginListenerType loginListenerType) {
        if (response instanceof LoginCommand && KwaiAPIFactory.getClientLoginListenerList() != null) {
            final LoginCommand loginCommand = ((LoginCommand) response);

            for (final ILoginListener loginListener : KwaiAPIFactory.getClientLoginListenerList()) {

                // 所有的listener在主线程被回调
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 结果码1表示成功
                        if (loginCommand.getErrorCode() == 1 && loginCommand.getToken() != null) {
                            loginListener.onSuccess(loginCommand.getToken(), loginListenerType);
                        } else {
                            loginListener.onFail(loginCommand.getErrorCode(), loginCommand.getErrorMsg(), loginListenerType);
                        }
                    }
                });
            }
        }
    }
}
