/*
 * Callback contract through which login, refresh and auto-login results reach the app.
 */
package com.kwai.opensdk;

import com.kwai.opensdk.common.data.GameToken;

/**
 * 登录结果监听器
 */
public interface ILoginListener {

    void onFail(int errorCode, String msg, KwaiLoginListenerType type);

    void onSuccess(GameToken gameToken, KwaiLoginListenerType listenerType);

}
