/*
 * Adapts the AllInSDKClient login library to the MSDK login and auto-login plugin interfaces. The
 * constructor needs an activity from MSDKPlatform. With one, it starts the SDK, sends the SDK's
 * log, statistics and monitor callbacks into MSDKLog and IT.reportLog, and applies the app ID and
 * H5 login switch read from IT config. login, autoLogin and logout each store a new listener in a
 * field and then start the matching SDK call. The inner listeners later turn the SDK's answer into
 * an MSDKLoginRet, MSDKLoginPluginInfo or MSDKRet and pass it to IT.onPluginRetCallback, tagged
 * with the request's seqID and methodID.
 */
package com.tencent.gcloud.msdk.login;

import android.app.Activity;

import com.kwai.allin.share.ShareKwai;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.LogLevel;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.listener.AllinLoggerWrapper;
import com.kwai.opensdk.allin.client.listener.AllinLogoutListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.manager.ConfigManager;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.MSDKErrorCode;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiLogin implements LoginInterface, AutoLoginInterface {

    //log for report
    private final String MSDK_KS_LOGIN_REPORT_TYPE ="KwaiLogin";
    /**
     * The channel name and ID are copied into every MSDKLoginPluginInfo this class builds, on
     * login success and on autoLogin failure.
     */
    private final String MSDK_KS_CHANNEL = "Kwai";
    private final int MSDK_KS_CHANNEL_ID = 17;

    /**
     * Both keys are read through IT.getConfig; the app ID falls back to an empty string and the H5
     * switch to true.
     */
    private final String MSDK_KS_APP_ID = "KWAI_APP_ID";
    private final String MSDK_KS_H5LOGIN = "KWAI_ENABLE_H5LOGIN";

    private Activity currentActivity = null;
    private List<String> mKSPermissionList = new ArrayList<>();

    /**
     * Only the most recent login or autoLogin listener is kept here; each call overwrites the
     * field and nothing clears it.
     */
    private AllInUserListener loginListener = null;
    private AllinLogoutListener logoutListener = null;

    /*
    必须的初始化
     */
    public KwaiLogin(String seqID) {
        MSDKLog.d("[ "+ seqID+" ]  Kwai Login initialize start ");
        // Without an activity the SDK is neither initialised nor configured and only an error is
        // logged, but the plugin report at the end of the constructor still runs.
        if (MSDKPlatform.getActivity() != null) {
            currentActivity = MSDKPlatform.getActivity();
            MSDKLog.d("KuaiShou Version " + AllInSDKClient.getSDKVersion());
            // Init results are only logged and nothing is stored, so later login calls do not
            // check whether init succeeded.
            AllInSDKClient.initMainActivity(MSDKPlatform.getActivity(), new AllInInitListener() {
                @Override
                public void onSuccess(String msg) {
                    MSDKLog.d("Kwai init onSuccess " + msg);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    MSDKLog.e("Kwai init onError " + errorCode + " msg " + msg);
                }
            });
            AllInSDKClient.setUpLogger(new AllinLoggerWrapper() {

                @Override
                public void logCallBak(LogLevel level, String msg) {
                    // Levels ranked below ERROR by getLevel are reported and logged as debug;
                    // ERROR and anything ranked higher goes to the error log.
                    if (level.getLevel() < LogLevel.ERROR.getLevel()) {
                        IT.reportLog("Kwai-" + "Log.d " , "" , msg);
                        MSDKLog.d("KwaiLog " + msg);
                    } else {
                        IT.reportLog("Kwai-" + "Log.e " , "" , msg);
                        MSDKLog.e("KwaiLog " + msg);
                    }
                }

                @Override
                public void onStatistics(String key, Map<String, String> businessMetrics) {
                    IT.reportLog("Kwai-" + "Statistics" , "" , "key:" + key + " map:" + businessMetrics);
                }

                @Override
                public void onMonitor(String url, int resultCode, long timestamp, long cost) {
                    IT.reportLog("Kwai-" + "Monitor" , "" , "url:" + url + " code:" + resultCode + " timestamp:" + timestamp+ " cost:" + cost);
                }
            });
            Config config = new Config();
            config.setAppId(IT.getConfig(MSDK_KS_APP_ID,""));
            // An absent key reads as true, so mobile login is disabled only when the config
            // explicitly sets the switch to false.
            if(!IT.getConfig(MSDK_KS_H5LOGIN,true)){//默认H5登录,false则禁用H5登录
                config.disableMoblieLogin();
            }
            AllInSDKClient.setupConfig(config);
        } else {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
        }

        // Runs whether or not init happened and reads the version from AllInSDKClient directly.
        IT.reportPlugin("5.10.000.2484", MSDK_KS_CHANNEL, AllInSDKClient.getSDKVersion() , seqID , null);
    }



    /*
    快手渠道登录接口
     */
    @Override
    public void login(MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID
                + ", login with permissions : " + loginParams.permissions
                + ", extra : " + loginParams.extraJson);
        //对原有的权限进行转化,默认权限设置
        List<String> scopes = new ArrayList<>(Arrays.asList("following", "relation"));
        // A non-empty permissions string replaces the default scopes entirely and is written back
        // trimmed into the caller's params; e.g. " user_info, following " becomes ["user_info", "
        // following"], because only the outer spaces are trimmed.
        if (IT.isNonEmpty(loginParams.permissions)) {
            loginParams.permissions = loginParams.permissions.trim();
            String[] loginParamsArray = loginParams.permissions.split(",");
            scopes = new ArrayList<>(Arrays.asList(loginParamsArray));
        }
        AllInSDKClient.setScopes(scopes);
        //对UE4进行特化处理
        boolean isUE4Engine = IT.getJsonBoolean(loginParams.extraJson,"isUE4Engine");
        // Written into the SDK's shared ConfigManager.sConfig, so the flag stays in effect for
        // later SDK calls until the next login sets it again.
        ConfigManager.sConfig.setIsUE4Engine(isUE4Engine);
        MSDKLog.d("Kwai login with isUE4Engine:"+isUE4Engine);
        //对H5进行特化处理
        boolean H5login = IT.getConfig(MSDK_KS_H5LOGIN,true);
        // The switch is read again on every login, and mobile login is turned on exactly when H5
        // login is off.
        AllInSDKClient.setMobileLogin(!H5login);

        // This fast-fail path uses the same retCode 15 that LoginListener.onError maps from the
        // SDK's not-installed code. No listener is created, so the loginListener field still holds
        // the previous request's listener.
        if(!H5login && !ShareKwai.isKSAppInstalled()){
            //没有安装快手也没有使用H5登录的情况下，直接返回错误码
            MSDKLoginRet ret = new MSDKLoginRet();
            ret.methodNameID = loginParams.methodID;
            ret.retCode = 15;
            ret.retMsg = MSDKErrorCode.get(ret.retCode);
            MSDKLog.d("[ " + loginParams.seqID + " ] Kwai login callback, methodID : " + loginParams.methodID + ", pluginResult : " + ret.toString());
            IT.onPluginRetCallback(101, ret, loginParams.seqID);
            return;
        }
        // false selects the interactive branches, so errors are reported as MSDKLoginRet on
        // callback 101 rather than as plugin info on 109.
        loginListener = new LoginListener(loginParams.seqID,loginParams.methodID,false);
        AllInSDKClient.login(loginListener);
        IT.reportLog(MSDK_KS_LOGIN_REPORT_TYPE, loginParams.seqID, "{\"method\":\"login\"}");
    }

    /*
    快手渠道静默登录接口
     */
    @Override
    public void autoLogin(MSDKLoginParams loginParams) {
        MSDKLog.d("["+ loginParams.seqID +"] Kwai autoLogin");
        // true selects the auto-login branches: errors go out as plugin info with retCode 9999,
        // and a success is compared with the cached login result. Unlike login, no scopes, install
        // check or report log are applied here.
        loginListener = new LoginListener(loginParams.seqID,loginParams.methodID,true);
        AllInSDKClient.autoLogin(loginListener);
    }


    /*
    快手渠道登出。
     */
    @Override
    public void logout(MSDKBaseParams baseParams) {
        MSDKLog.d("[ "+ baseParams.seqID+" ] logout success");
        // The result arrives later through LogoutListener on callback 108; this method itself
        // sends no result.
        this.logoutListener = new LogoutListener(baseParams.seqID, baseParams.methodID);
        AllInSDKClient.logout(logoutListener);
        IT.reportLog(MSDK_KS_LOGIN_REPORT_TYPE, baseParams.seqID, "{\"method\":\"logout\"}");
    }

    /**
     * 快手渠道登登登陆回调
     */
    private class LoginListener implements AllInUserListener{
        private String seqID;
        private int methodID;
        /**
         * Fixed at construction; it picks the result shape in both onError and onSuccess.
         */
        private boolean isAutoLogin;
        public LoginListener(String seqID,int methodID,boolean isAutoLogin){
            this.seqID = seqID;
            this.methodID = methodID;
            this.isAutoLogin = isAutoLogin;
        }
        @Override
        public void onError(int errorCode, String msg){//登录失败回调
            MSDKLog.e("["+ seqID + "] Kwai login onError " + errorCode + " msg " + msg);
            try {
                // Auto-login failures always carry retCode 9999 whatever the SDK code is. The SDK
                // code and message are kept in thirdCode and thirdMsg and are also repeated as
                // JSON in extraJson.
                if (this.isAutoLogin){
                    MSDKLoginPluginInfo pluginInfo = new MSDKLoginPluginInfo(methodID);
                    pluginInfo.channel = MSDK_KS_CHANNEL;
                    pluginInfo.channelID = MSDK_KS_CHANNEL_ID;
                    pluginInfo.thirdCode = errorCode;
                    pluginInfo.thirdMsg = msg;
                    pluginInfo.retCode = 9999;
                    pluginInfo.retMsg = MSDKErrorCode.get(pluginInfo.retCode);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("retCode", pluginInfo.retCode);
                    jsonObj.put("retMsg", pluginInfo.retMsg);
                    jsonObj.put("thirdCode", pluginInfo.thirdCode);
                    jsonObj.put("thirdMsg" , pluginInfo.thirdMsg);
                    pluginInfo.extraJson = jsonObj.toString();

                    MSDKLog.d("[ " + seqID + " ] Kwai login callback, methodID : " + methodID + ", pluginResult : " + pluginInfo.toString());
                    IT.onPluginRetCallback(109, pluginInfo, seqID);
                } else {
                    MSDKLoginRet ret = new MSDKLoginRet();
                    ret.methodNameID = methodID;
                    ret.thirdCode = errorCode;
                    ret.thirdMsg = msg;
                    // SDK code to MSDK code: Kwai app not installed gives 15, user cancel gives 2,
                    // and anything else gives 9999, while the raw SDK code stays in thirdCode.
                    switch (errorCode){
                        case Code.ERROR_CODE_KWAI_APP_NOT_INSTALL:
                            ret.retCode = 15;
                            break;
                        case Code.ERROR_CODE_OPERATION_CANCELED:
                            ret.retCode = 2;
                            break;
                        default:
                            ret.retCode = 9999;
                            break;
                    }
                    ret.retMsg = MSDKErrorCode.get(ret.retCode);
                    MSDKLog.d("[ " +seqID + " ] Kwai login callback, methodID : " + methodID + ", pluginResult : " + ret.toString());
                    IT.onPluginRetCallback(101, ret, seqID);
                }
            } catch (JSONException e) {
                // Only the auto-login branch builds JSON. If a put fails there, no result callback
                // is sent for this request.
                MSDKLog.e("[ "+ seqID + " ] Kwai autoLogin json op error : " + e.getMessage());
            }

        }
        @Override
        public void onSuccess(AccountModel account){//登录成功回调
            MSDKLog.d("["+ seqID + "] Kwai login onSuccess "+account.getAccountType()+" gameid:"+account.getGameId());
            MSDKLoginPluginInfo pluginInfo = new MSDKLoginPluginInfo(methodID);
            pluginInfo.channel = MSDK_KS_CHANNEL;
            pluginInfo.channelID = MSDK_KS_CHANNEL_ID;
            // The SDK's game ID serves as the channel open ID for both login kinds.
            pluginInfo.channelOpenID = account.getGameId();
            try {
                if(isAutoLogin){
                    JSONObject jsonObject = new JSONObject();
                    //与缓存的登录信息比较，不一致时标记静默登录失效
                    MSDKLoginRet ret = MSDKLogin.getLoginRet();
                    // channelInfo that is empty or not valid JSON reads as an empty object, so the
                    // comparison below marks auto login as invalid.
                    JSONObject loginRetJsonObj;
                    try {
                        loginRetJsonObj = new JSONObject(ret.channelInfo);
                    } catch (Exception e) {
                        loginRetJsonObj = new JSONObject();
                    }
                    String game_id = loginRetJsonObj.optString("game_id","");
                    String game_token = loginRetJsonObj.optString("game_token","");
                    String unionID = loginRetJsonObj.optString("unionID","");
                    // E.g. cached game_id "g1", game_token "t1", unionID "u1" against an account
                    // with token "t2" gives a mismatch, and extraJson becomes
                    // {"autoLoginFlags":false}. When all three values match, extraJson is left
                    // unset.
                    if(!game_id.equals(account.getGameId()) || !game_token.equals(account.getGameToken()) || !unionID.equals(account.getUnionId())){
                        jsonObject.put("autoLoginFlags", false);
                        pluginInfo.extraJson =jsonObject.toString();
                    }
                }
                //PluginData 存储 game_id 和 game_token ,便于游戏校验
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("game_id", account.getGameId());
                jsonObj.put("game_token", account.getGameToken());
                jsonObj.put("unionID",account.getUnionId());
                pluginInfo.pluginData =jsonObj.toString();
            } catch (JSONException e) {
                // The success callback below is still sent after this error, possibly without
                // pluginData or extraJson.
                MSDKLog.e("[ "+ seqID + " ] Kwai login json op error : " + e.getMessage());
            }
            MSDKLog.d("[ " + seqID + " ] Kwai login callback, methodID : " + methodID + ", pluginResult : " + pluginInfo.toString());
            // Both login kinds report success on callback 109.
            IT.onPluginRetCallback(109, pluginInfo, seqID);
        }
    }

    /**
     * 快手渠道登出回调
     */
    private class LogoutListener implements AllinLogoutListener {
        private String seqID;
        private int methodID;
        public LogoutListener(String seqID,int methodID){
            this.seqID = seqID;
            this.methodID = methodID;
        }
        @Override
        public void onSuccess() {//退出成功回调
            MSDKLog.d("[ "+ seqID + " ] Kwai logout callback onSuccess ");
            // Success is reported as an MSDKRet with the request's methodID and code 0.
            IT.onPluginRetCallback( 108 , new MSDKRet( methodID ,0), seqID);
        }

        @Override
        public void onError(int errorCode, String msg) {//退出失败回调
            MSDKLog.e("[ "+ seqID + " ] Kwai logout onError " + errorCode + " msg " + msg);
            MSDKRet ret = new MSDKRet();
            ret.methodNameID = methodID;
            ret.thirdCode = errorCode;
            ret.thirdMsg = msg;
            // Every logout error maps to 9999, and the SDK's own code and message are kept in
            // thirdCode and thirdMsg.
            ret.retCode = 9999;
            ret.retMsg = MSDKErrorCode.get(ret.retCode);
            MSDKLog.d("[ "+ seqID + " ] Kwai logout callback onError ");
            IT.onPluginRetCallback( 108 ,ret, seqID);
        }
    }
}
