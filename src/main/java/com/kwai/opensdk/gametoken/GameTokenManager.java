/*
 * Exchanges login codes and tokens with the login host over HTTP and turns each JSON reply into a
 * LoginCommand or LiveInfo. All five network methods follow the same path: check the inputs, check
 * that a network type exists, build the URL, send the request with the shared headers from
 * buildHeaders, then read "result" from the reply, where 1 means success. Failures are returned as
 * negative local codes, or as the server's own code, and getErrorMessage turns any of these codes
 * into display text. The only state that lasts beyond a call is the server timestamp and the saved
 * refresh token, both written on a successful login.
 */
package com.kwai.opensdk.gametoken;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.AppLifecycleHelper;
import com.kwai.opensdk.common.CommonConstant;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.GlobalConfig;
import com.kwai.opensdk.common.util.DeviceUtils;
import com.kwai.opensdk.common.util.HttpUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.NetworkUtils;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.TokenStorage;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.LoginCommand;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏Token的管理，包括登录和退出
 */
public class GameTokenManager {

    /**
     * 通过快手授权code登录，获取游戏Token
     */
    public static LoginCommand loginByKwai(Context context, String appId, String code, boolean isTourist, boolean isStandAlone, KwaiLoginType loginType) {
        // The command is created first so that every early return below carries an error code
        // instead of null.
        LoginCommand command = new LoginCommand();

        // Missing inputs give -1001, which getErrorMessage maps to the
        // "kwai_opensdk_http_error_param" string.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(code)) {
            command.setErrorCode(-1001);
            return command;
        }

        // A null network type counts as no connection and gives -1000, which maps to the "check
        // network" string.
        if (NetworkUtils.getNetworkType(context) == null) {
            Logger.e("GameTokenManager", " loginByKwai error  , network is error");
            command.setErrorCode(-1000);
            return command;
        }
        // The app id is added to the query string as given, while the code goes through the
        // parameter map of the GET request.
        String tokenUrl = CommonConstant.getLoginHost() + "/game/login?platform=ks&app_id="+appId;

        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("code", code);
        String tokenContent = HttpUtils.get(tokenUrl, paramMap, buildHeaders(context));
        // An empty body gives -10002, the same code used when parsing fails, so callers see both
        // cases as a timeout.
        if (TextUtils.isEmpty(tokenContent)) {
            Logger.e("GameTokenManager", " loginByKwai error  , network is timeout");
            command.setErrorCode(-10002);
            return command;
        }

        try {
            JSONObject object = new JSONObject(tokenContent);
            // When "result" is missing it defaults to 0, which getErrorMessage maps to the generic
            // server error.
            int result = object.optInt("result", 0);
            String errorMsg = object.optString("error_msg");
            // The server's code and message are copied to the command before the success check, so
            // a rejected login returns the server code, for example 100201001.
            command.setErrorCode(result);
            command.setErrorMsg(errorMsg);
            if (result == 1) {
                String gameId = object.optString("game_id");
                String gameToken = object.optString("game_token");
                long ts = object.optLong("ts");
                String refreshToken = object.optString("refresh_token");
                // token_sign defaults to an empty string, while the other optString calls use the
                // library default.
                String tokenSign = object.optString("token_sign","");
                String openid = object.optString("open_id");

                //保存时间戳
                AppLifecycleHelper.getInstance().saveTimestamp(context, ts);

                //生成Token
                GameToken token = new GameToken(gameId, gameToken, tokenSign,
                        isTourist, isStandAlone, loginType.ordinal(),openid);
                // loginType.ordinal() is stored in the token, so a null loginType throws here and
                // the catch turns it into -10002.
                command.setToken(token);

                //保存refreshToken
                TokenStorage.saveRefreshToken(context,refreshToken,"kwai");
            } else {
                Logger.e("GameTokenManager", " loginByKwai error code: " + result + " msg:" + errorMsg);
            }
            return command;
        } catch (Throwable e) {
            Logger.e("GameTokenManager", " loginByKwai " + e.toString());
        }

        Logger.e("GameTokenManager", " loginByKwai error  , network is timeout");
        command.setErrorCode(-10002);
        return command;
    }

    /**
     * Unlike loginByKwai, this returns null for bad input, no network, an empty reply or a parse
     * failure, and returns a command only when the server answered. It builds a new token that
     * keeps the old game id, tourist flag, stand-alone flag and login type, and it does not save a
     * new refresh token.
     */
    public static LoginCommand refreshToken(Context context, String appId, GameToken oldGameToken, String refreshToken) {
        if (oldGameToken == null || TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(oldGameToken.getGameId()) || TextUtils.isEmpty(refreshToken)) {
            // The inputs are only logged when debug mode is on, and the refresh token is logged as
            // an empty-or-not flag, never as its value.
            if (GlobalConfig.isDebugMode()) {
                Logger.e("GameTokenManager", " appId is " + appId + " gameId " + (oldGameToken == null ? null : oldGameToken.getGameId()) + " refreshToken empty " + TextUtils.isEmpty(refreshToken));
            }
            return null;
        }

        if (NetworkUtils.getNetworkType(context) == null) {
            Logger.e("GameTokenManager", " refreshToken error  , network is error");
            return null;
        }
        String tokenUrl = CommonConstant.getLoginHost() + "/game/refresh_token";

        // All three values go into the parameter map here, unlike the login URL, which carries the
        // app id in its query string.
        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("app_id", appId);
        paramMap.put("game_id", oldGameToken.getGameId());
        paramMap.put("refresh_token", refreshToken);

        // HttpUtils.request is used here, while login uses get and the live-token call uses post.
        String tokenContent = HttpUtils.request(tokenUrl, paramMap, buildHeaders(context));
        if (TextUtils.isEmpty(tokenContent)) {
            Logger.e("GameTokenManager", " refreshToken error  , network is error");
            return null;
        }

        try {
            JSONObject object = new JSONObject(tokenContent);
            int result = object.optInt("result", 0);
            // On success the code is set to 1 and no error message is set.
            if (result == 1) {
                String gameToken = object.optString("game_token");
                String tokenSign = object.optString("token_sign");
                long ts = object.optLong("ts");

                // 服务端未返回open_id时沿用旧Token的
                String openid = TextUtils.isEmpty(object.optString("open_id")) ? oldGameToken.getOpenId() : object.optString("open_id");

                // The timestamp is saved before the new token is built, in the same order as in
                // loginByKwai.
                AppLifecycleHelper.getInstance().saveTimestamp(context, ts);

                GameToken token = new GameToken(oldGameToken.getGameId(), gameToken, tokenSign,
                        oldGameToken.isTourist(), oldGameToken.isStandAlone(), oldGameToken.getLoginType(),openid);
                LoginCommand command = new LoginCommand();
                command.setErrorCode(1);
                command.setToken(token);
                return command;
            } else {
                LoginCommand command = new LoginCommand();
                // A missing "result" reads as 0 here too, so the caller gets a command with code 0
                // and no token.
                command.setErrorCode(object.optInt("result"));
                Logger.e("GameTokenManager", " refreshToken error code: " + object.optInt("result"));
                return command;
            }
        } catch (Throwable e) {
            Logger.e("GameTokenManager", " refreshToken " + e.toString());
        }

        // Reached only after a parse or runtime error; the caller gets null, the same as for bad
        // input.
        Logger.e("GameTokenManager", " refreshToken error  , network is error");
        return null;
    }

    /**
     * The same header set is sent with every request in this class, so adding a header here
     * changes all five calls.
     */
    private static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("device-id", GlobalConfig.getDeviceId(context));
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("device-model", DeviceUtils.getDeviceModel());
        // A null network type still gets through this line, because every caller returns early
        // when the network type is null.
        headers.put("network-type", NetworkUtils.getNetworkType(context));
        headers.put("sdk-version", KwaiAPIFactory.getVersion());
        headers.put("app-version", AppUtils.getAppVersionName(context));
        // Concatenating with an empty string turns the package name into a plain string value.
        headers.put("package", "" + context.getPackageName());
        headers.put("app-version-code", AppUtils.getAppVersionCode(context) + "");
        headers.put("os", "android");
        headers.put("user-agent", "game-cloud-sdk");
        headers.put("channel", "ks");
        headers.put("cp", "msdk");

        return headers;
    }

    /**
     * 获取错误描述
     */
    public static String getErrorMessage(int errorCode, String errorMsg) {
        // A non-empty server message always wins over the local mapping, so the code is only used
        // when the message is empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }

        // The three negative codes set in this class (-1000, -1001 and -10002) and 0 for a missing
        // result map to local string resources, and the 1002xxxxx codes map to server-side
        // messages.
        if (errorCode == -1000) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_check_network");
        } else if (errorCode == -1001) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_error_param");
        } else if (errorCode == -10002) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_http_timeout");
        } else if (errorCode == 0) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error");
        } else if (errorCode == -1003) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_no_token");
        } else if (errorCode == -1004) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_token_expired");
        } else if (errorCode == 100200100) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_error_param");
        } else if (errorCode == 100200500) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_inner_error");
        } else if (errorCode == 100201000) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_bind_error");
        } else if (errorCode == 100201001) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_server_login_expired");
        } else if (errorCode == 100201101) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_has_bind_ther_account");
        } else if (errorCode == 100201102) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_fail_this_account_has_bind");
        } else if (errorCode == 100202000) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_error");
        } else if (errorCode == 100202001) {
            return ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_user_expired");
        } else if (errorCode == -1) {
            return "";
        } else {
            // Any other code is put into the "kwai_opensdk_login_error" template, so 12345 is
            // formatted into that string as "12345".
            return String.format(ResourceUtil.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_login_error"), errorCode + "");
        }
    }

    /**
     * 退出登录
     */
    public static void logout(Context context, String appID, String gameId, String gameToken) {
        // Invalid input or no network makes logout return without a signal, and the server reply
        // is not read, so the caller cannot tell whether logout worked.
        if (context == null || TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            return;
        }
        if (NetworkUtils.getNetworkType(context) == null) {
            return;
        }
        String tokenUrl = CommonConstant.getLoginHost() + "/game/logout";
        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("app_id", appID);
        paramMap.put("game_id", gameId);
        paramMap.put("game_token", gameToken);
        // The call runs on the caller's thread, so it should not be made from the main thread if
        // HttpUtils blocks.
        HttpUtils.request(tokenUrl, paramMap, buildHeaders(context));
    }

    /**
     * Uses an existing game token to get live-streaming credentials, and always returns a LiveInfo
     * whose result code tells success from failure.
     */
    public static LiveInfo getLiveToken(Context context, String appID, String gameId, String gameToken, boolean isRequestContributor) {
        LiveInfo info = new LiveInfo();
        if (TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            info.setResultCode(-1001);
            return info;
        }
        if (NetworkUtils.getNetworkType(context) == null) {
            info.setResultCode(-1000);
            Logger.e("GameTokenManager", " getLiveToken error  , network is error");
            return info;
        }
        String tokenUrl = null;
        // The flag chooses the endpoint: true requests the streaming token, false requests the
        // watching token.
        if (isRequestContributor) {
            tokenUrl  = CommonConstant.getLoginHost() + "/game/live/token";
        } else {
            tokenUrl  = CommonConstant.getLoginHost() + "/game/watch-live/token";
        }

        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("app_id", appID);
        paramMap.put("game_id", gameId);
        paramMap.put("game_token", gameToken);
        // This request is sent as a POST with the same three parameters that logout uses.
        String jsonContent = HttpUtils.post(tokenUrl, paramMap, buildHeaders(context));
        if (TextUtils.isEmpty(jsonContent)) {
            info.setResultCode(-10002);
            Logger.e("GameTokenManager", " getLiveToken error  , server timout");
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            int result = jsonObject.optInt("result", 0);
            String errorMsg = jsonObject.optString("error_msg");
            // As in login, the server code and message are stored before the success check.
            info.setResultCode(result);
            info.setErrorMsg(errorMsg);
            // The user fields are filled only when the result is 1, so on failure they keep the
            // defaults of a new LiveInfo.
            if (result == 1) {
                info.setUserId(jsonObject.optString("uid"));
                info.setServiceToken(jsonObject.optString("service_token"));
                info.setSsecurity(jsonObject.optString("ssecurity"));
                info.setUserIcon(jsonObject.optString("user_head"));
                info.setUserGender(jsonObject.optString("user_gender"));
                info.setUserName(jsonObject.optString("user_name"));
            } else {
                Logger.e("GameTokenManager", " getLiveToken error  , code:" + result + " msg:" + errorMsg);
            }
            return info;
        } catch (Throwable e) {
            Logger.e("GameTokenManager", " getLiveToken error " + e.toString());
        }

        // Reached only after an exception, and it replaces any code already set with -10002.
        info.setResultCode(-10002);
        Logger.e("GameTokenManager", " getLiveToken error  , server timout");
        return info;
    }

    /**
     * Gets live credentials by sending a login code together with the existing game id and token,
     * and otherwise returns results the same way getLiveToken does.
     */
    public static LiveInfo getLiveTokenByKwai(Context context, String appID, String gameId, String gameToken,String code, boolean isRequestContributor) {
        LiveInfo info = new LiveInfo();
        // Only the app id and the code are checked here, so gameId and gameToken are not validated
        // before they are used.
        if (TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(code)) {
            info.setResultCode(-1001);
            return info;
        }
        if (NetworkUtils.getNetworkType(context) == null) {
            info.setResultCode(-1000);
            Logger.e("GameTokenManager", " getLiveTokenByKwai error  , network is error");
            return info;
        }
        String tokenUrl = null;
        if (isRequestContributor) {
            // The game id and game token go into the query string as given, without encoding, and
            // only the code is sent through the parameter map.
            tokenUrl  = CommonConstant.getLoginHost() + "/game/live/auth?platform=ks&app_id="+appID+"&game_id="+gameId+"&game_token="+gameToken;
        } else {
            tokenUrl  = CommonConstant.getLoginHost() + "/game/watch-live/auth?platform=ks&app_id="+appID+"&game_id="+gameId+"&game_token="+gameToken;
        }

        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("code", code);
        // This is a GET request, like loginByKwai, rather than the POST used by getLiveToken.
        String jsonContent = HttpUtils.get(tokenUrl, paramMap, buildHeaders(context));
        if (TextUtils.isEmpty(jsonContent)) {
            info.setResultCode(-10002);
            Logger.e("GameTokenManager", " getLiveTokenByKwai error  , server timeout");
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            int result = jsonObject.optInt("result", 0);
            String errorMsg = jsonObject.optString("error_msg");
            info.setResultCode(result);
            info.setErrorMsg(errorMsg);
            if (result == 1) {
                info.setUserId(jsonObject.optString("uid"));
                info.setServiceToken(jsonObject.optString("service_token"));
                info.setSsecurity(jsonObject.optString("ssecurity"));
                info.setUserIcon(jsonObject.optString("user_head"));
                info.setUserGender(jsonObject.optString("user_gender"));
                info.setUserName(jsonObject.optString("user_name"));
            } else {
                Logger.e("GameTokenManager", " getLiveTokenByKwai error  , code:" + result + " msg:" + errorMsg);
            }
            return info;
        } catch (Throwable e) {
            Logger.e("GameTokenManager", " getLiveTokenByKwai " + e.toString());
        }

        // The catch above falls through to here, and the reply is reported as a server timeout
        // with code -10002.
        info.setResultCode(-10002);
        Logger.e("GameTokenManager", " getLiveTokenByKwai error  , server timeout");
        return info;
    }
}
