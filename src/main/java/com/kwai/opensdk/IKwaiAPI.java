package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginType;

public interface IKwaiAPI {

    /**
     * Start an auto-login action
     *
     * @param activity Activity
     */
    void autoLogin(Activity activity);

    /**
     * Switch the live gameid and gametoken
     * When the user has selected a character or changes character,
     * the live character also needs to be changed synchronously.
     *
     * @param activity   Activity
     * @param gameId     GameId
     * @param gameToken  self game user token
     */
    void changeLiveUser(Activity activity, final String gameId,
                        final String gameToken);

    /**
     * Get the open SDK API level supported by the Kwai APP
     *
     * @return API level, a level above 1 means the latest API is supported
     */
    int getKwaiAppSupportAPILevel();

    /**
     * Get the kwai login type  （APP login or H5 login）
     * @param loginType ordinal of the KwaiLoginType
     *
     * @return  KwaiLoginType （APP，H5）, or null if no type matches
     */
    KwaiLoginType getKwaiLoginType(int loginType);

    /**
     * Get the SDK version
     *
     * @return  SDK version, e.g. 2.0.10
     */
    String getSdkVersion();

    /**
     * Handle the callback result from the kwai app, this will notify the login listeners or the login and live handlers
     *
     * @param data Return result
     * @return boolean
     */
    boolean handleResponse(Intent data, Activity activity);

    /**
     * Check whether kwai app is already installed on device
     *
     * @return boolean
     */
    boolean isKwaiAppInstalled();

    /**
     * Check whether support KWAI_OPENAPI
     *
     * @return boolean
     */
    boolean isKwaiAppSupportAPI();

    /**
     * Check login type whether is supported
     *
     * @param type login type
     * @return boolean
     */
    boolean isSupportAPI(KwaiLoginType type);

    /**
     * Start login
     *
     * @param activity Activity
     */
    void login(Activity activity);

    /**
     * Start login with loginType
     *
     * @param loginType if loginType == KwaiLoginType.APP Then Start APP Login;  if loginType == KwaiLoginType.H5 Then Start H5 Login
     *
     * @param activity Activity
     */

    void login(Activity activity, KwaiLoginType loginType);

    /**
     * Clear the login status and delete the local token from the gameToken storage location
     *
     * @return boolean
     */
    boolean logoff();

    /**
     * Re-acquire the gametoken.
     * Before using this method, make sure that you have logged in in KwaiAPIFactory.
     * @param activity Activity
     */
    void refreshToken(Activity activity);

    /**
     * Get demand token
     * @param context Context
     * @param gameId GameId，CAN NOT BE EMPTY
     * @param gameToken  self game user token，CAN NOT BE EMPTY
     * @param liveStreamId serverLiveStreamId，CAN NOT BE EMPTY
     * @return demand LiveInfo, or null if liveStreamId is empty
     */
    LiveInfo refreshWatchLive(Context context,String gameId,String gameToken,String liveStreamId);

    /**
     * Register to listen for live interface callback results
     * @param liveListener ILiveListener
     */
    void registerLiveListener(ILiveListener liveListener);

    /**
     * Register to listen for login interface callback results
     *
     * @param loginListener ILoginListener
     */
    void registerLoginListener(ILoginListener loginListener);

    /**
     * Register to listen for on-demand interface callback results
     * @param watchListener IWatchLiveListener
     */
    void registerWatchLiveListener(IWatchLiveListener watchListener);

    /**
     * Start streaming
     * @param activity Activity
     * @param gameId GameId，CAN NOT BE EMPTY
     * @param gameToken self game user token，CAN NOT BE EMPTY
     */
    void requestLive(Activity activity, final String gameId,
                     final String gameToken);

    /**
     * Start on-demand
     * @param activity Activity
     * @param gameId GameId，CAN NOT BE EMPTY
     * @param gameToken self game user token，CAN NOT BE EMPTY
     */
    public void requestWatchLive(Activity activity, final String gameId,
                     final String gameToken);

    /**
     * Sending request to kwai
     *
     * @param activity Activity
     * @param req ApiRequest
     * @return boolean
     */
    boolean sendRequest(Activity activity, ApiRequest req);

    /**
     * To remove the listener from the live interface callback result
     * @param liveListener ILiveListener
     */
    void unRegisterLiveListener(ILiveListener liveListener);

    /**
     * To remove the listener from the login interface callback result
     *
     * @param loginListener ILoginListener
     */
    void unRegisterLoginListener(ILoginListener loginListener);

    /**
     * Remove the listener from the on-demand interface callback result
     * @param watchListener IWatchLiveListener
     */
    void unRegisterWatchLiveListener(IWatchLiveListener watchListener);
}
