package com.kwai.opensdk;

import com.kwai.opensdk.common.data.GameToken;

/**
 * 登录结果监听器
 */
public interface ILoginListener {

    void onFail(int i, String msg, KwaiLoginListenerType type);

    void onSuccess(GameToken type, KwaiLoginListenerType listenerType);

}
