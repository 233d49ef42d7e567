package com.kwai.opensdk.common.globalconfig;

import java.util.Collection;
import java.util.Map;

/**
 * The host SDK's settings and services, asked for by the Kwai SDK each time it needs them.
 */
public interface GlobalConfigListener {
    boolean isUE4Engine();

    boolean isCertForce();

    boolean isCertRequired();

    Collection<String> getTempScope();

    void onGetAdultResult(int result);

    boolean needAntiAddiction();

    String getAllInSDKVersion();

    boolean isTestEnv();

    String getDeviceId();

    void onStatistics(String key, Map<String, String> params);

    JSBridgeProxy getJsBridgeProxy();

    HttpProxy getHttpProxy();

    boolean needFollowing();
}
