/*
 * Runs QQ login through a Tencent SDK instance created in the constructor from QQAgent's app ID
 * and a FileProvider authority built from IT.getAppName. login checks for that instance and an
 * activity, then registers a handler under key 1 in QQLifeCycleObserver's shared queue so that the
 * activity result with request code 11101 is fed back to the SDK. It then blanks the old session
 * and opens QQ login. QQLoginListener.doReceiveData stores the returned token and open ID on the
 * SDK instance and forwards them as plugin info through fillParamsWithAccessToken. logout ends the
 * SDK session and answers at once.
 */
package com.tencent.gcloud.msdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.msdk.QQAgent;
import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements LoginInterface{
    private final String MSDK_QQ_LOGIN_REPORT_TYPE ="QQLogin";
    //QQ
    private Context mCurCtx = null;
    private Tencent mTencent = null;
    private List<String> mQQPermissionList = new ArrayList<>();
    /**
     * Replaced on every login; the activity-result handler reads this field when the result
     * arrives, not when the handler is registered.
     */
    private QQLoginListener mQQLoginListener = null;


    public QQLogin(String seqID) {
        MSDKLog.d("[ "+ seqID +" ]  QQ Login initialize start ");

        if (MSDKPlatform.getActivity() != null){
            // The application context is used to create the SDK instance and is reused by logout.
            mCurCtx = MSDKPlatform.getActivity().getApplicationContext();
            if (mTencent == null){
                //根据应用包名生成 FileProvider 的 authorities
                String qqSdkProviderAuthorities = IT.getAppName(mCurCtx) + ".QQSDKFileprovider";
                MSDKLog.d("qqSdkProviderAuthorities = " + qqSdkProviderAuthorities);
                // With no activity this line is never reached, mTencent stays null, and login
                // answers with the error result below.
                mTencent = Tencent.createInstance(QQAgent.getQQAppId(mCurCtx), mCurCtx, qqSdkProviderAuthorities);
            }
        } else {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
        }
        IT.reportPlugin("5.10.000.2500", "QQ", "3.3.8", seqID, null);
    }


    /***
     * QQ登录
     */
    @Override
    public void login(MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID
                + ", login with permissions : " + loginParams.permissions
                + ", extra : " + loginParams.extraJson);


        // This return happens before any handler is registered or listener created.
        if (this.mTencent == null){
            MSDKLog.e("[ " + loginParams.seqID + " ] mTencent is null, initialize failed");
            IT.onPluginRetCallback( 101 ,
                    new MSDKLoginRet(loginParams.methodID, 17, 13,
                            "make sure QQ_APP_ID in 'assets/MSDKConfig.ini'"), loginParams.seqID);
            return;
        }

        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + loginParams.seqID + "] must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback( 101 ,
                    new MSDKLoginRet(loginParams.methodID, 17, 17,
                            "current activity is null"), loginParams.seqID);
            return;
        }

        String scope = loginParams.permissions;
        // An empty permission string falls back to the single scope get_simple_userinfo.
        if (IT.isEmpty(scope)){
            scope = "get_simple_userinfo";
        }
        MSDKLog.d("[ " + loginParams.seqID + " ] QQLogin with QQ permissions : " + scope);


        // The handler must be registered before the SDK opens login so that the returned activity
        // result can be routed back. It replaces any handler left under key 1 by an earlier login.
        setQQLoginCallback(loginParams.seqID);

        // Observer ID 101 is used only for the error callback in doReceiveData; success goes
        // through fillParamsWithAccessToken on 109.
        this.mQQLoginListener = new QQLoginListener(1, loginParams.seqID, loginParams.methodID, 101);


        // The old session values are blanked before the new login, and doReceiveData sets them
        // again only when the response is complete.
        mTencent.setOpenId("");
        mTencent.setAccessToken("","0");

        MSDKLog.d("[ " + loginParams.seqID + " ] Tencent qq login is start ");
        this.mTencent.login(activity , scope, this.mQQLoginListener);
        IT.reportLog(MSDK_QQ_LOGIN_REPORT_TYPE, loginParams.seqID, "{\"method\":\"login\"}");
    }


    /** QQ 登出
     *
     * @param baseParams
     */
    @Override
    public void logout(MSDKBaseParams baseParams) {
        // The result always uses method ID 117 and code 0, regardless of baseParams.methodID.
        // Without an SDK instance there is no QQ session to end, and the result is sent all the same.
        if (this.mTencent != null) {
            this.mTencent.logout(mCurCtx);
        }
        MSDKLog.d("[ "+ baseParams.seqID+" ] logout success");
        IT.onPluginRetCallback(108, new MSDKRet(117 , 0),baseParams.seqID);
        IT.reportLog(MSDK_QQ_LOGIN_REPORT_TYPE, baseParams.seqID, "{\"method\":\"logout\"}");
    }


    /***
     * 处理QQ登录成功，获取key成功之后，将回调数据传递进去
     * @param methodID
     * @param seqID
     * @param token
     * @param openID
     * @param payToken
     */
    private void fillParamsWithAccessToken(int methodID , String seqID , String token, String openID, String payToken) {
        MSDKLoginPluginInfo pluginInfo = new MSDKLoginPluginInfo(methodID);
        pluginInfo.channel = "QQ";
        // Every success result carries the channel "QQ" with channel ID 2.
        pluginInfo.channelID = 2;
        pluginInfo.channelOpenID = openID;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("openid", openID);
            jsonObj.put("access_token", token);
            jsonObj.put("pay_token", payToken );


            // On a JSONException, pluginData stays unset but the callback below is still sent.
            pluginInfo.pluginData = jsonObj.toString();

        } catch (JSONException e) {
            MSDKLog.e("[ "+ seqID + " ] QQ login json op error : " + e.getMessage());
        }

        MSDKLog.d("[ " + seqID + " ] QQ login, methodID : " + methodID + ", pluginResult : " + pluginInfo.toString());
        IT.onPluginRetCallback(109, pluginInfo,seqID);
    }


    /**
     * QQ 登录回调，设置操作步骤
     * @param seqID
     */
    private void setQQLoginCallback(final String seqID){
        MSDKLog.d("[ " + seqID + " ] setQQLoginCallback is start");
        QQLifeCycleObserver.mQQMessageQueue.put(1  , new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MSDKLog.d("[ " + seqID + " ] setQQLoginCallback onActivityResult, requestCode : " + requestCode
                        + ", resultCode : " + resultCode);
                // Other request codes are ignored. The entry is removed before the result is
                // forwarded, so a later onDestroy no longer releases SDK resources.
                if (requestCode == 11101) {
                    QQLifeCycleObserver.mQQMessageQueue.delete(1);
                    Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
                }
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + seqID + " ] setQQLoginCallback onDestroy");

                if (mTencent != null){
                    // Resources are released only while the login entry is still queued, that is,
                    // when no 11101 result has arrived.
                    if(QQLifeCycleObserver.mQQMessageQueue.get(1) != null) {
                        mTencent.releaseResource();
                    }
                }
            }
        });
    }

    /**
     * QQ 登录成功后，自动到QQAgent中的 doReceiveData 回调进行key值校验，并回传游戏
     */
    private class QQLoginListener extends QQAgent.QQListener {

        private QQLoginListener(int requestType, String seqID, int methodID, int observerID) {
            super(requestType , seqID , methodID , observerID);
        }

        @Override
        protected void doReceiveData(JSONObject jsonObject) {
            MSDKLog.d("[ " + seqID + " ] doReceiveData, jsonData received");
            try {
                // getString throws on any missing key, pay_token included, so an incomplete
                // response ends in the catch below with retCode 9999 on observer ID 101.
                String expires_in = jsonObject.getString("expires_in");
                String token = jsonObject.getString("access_token");
                String openID = jsonObject.getString("openid");
                String payToken = jsonObject.getString("pay_token");

                // The session is stored only when token, expiry and open ID are all non-empty, yet
                // the result is forwarded in every case; e.g. an empty expires_in still reaches
                // fillParamsWithAccessToken.
                if (IT.isNonEmpty(token) && IT.isNonEmpty(expires_in) && IT.isNonEmpty(openID)) {
                    mTencent.setAccessToken(token, expires_in);
                    mTencent.setOpenId(openID);
                }

                MSDKLog.d("[ " + seqID + " ] expires : " + expires_in + ", openid : " + openID);
                fillParamsWithAccessToken(methodID , seqID , token, openID, payToken);
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] get key from json error, message : " + e.getMessage());
                IT.onPluginRetCallback( observerID , new MSDKLoginRet(methodID, 9999,
                        "QQ login error when get key from doReceiveData jsonData",
                        11, e.getMessage()), seqID);
            }

        }
    }
}
