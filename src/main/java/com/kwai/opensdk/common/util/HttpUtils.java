package com.kwai.opensdk.common.util;

import com.kwai.opensdk.common.globalconfig.GlobalConfig;
import com.kwai.opensdk.common.globalconfig.HttpProxy;

import java.util.Map;

/**
 * The Kwai SDK's requests, made through the host's HttpProxy; each returns the body or null.
 */
public class HttpUtils {
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        HttpProxy proxy = proxy();
        return proxy == null ? null : proxy.get(url, headers, params);
    }

    /**
     * A POST with the params as a form.
     */
    public static String request(String url, Map<String, String> params, Map<String, String> headers) {
        HttpProxy proxy = proxy();
        return proxy == null ? null : proxy.postFrom(url, headers, params);
    }

    /**
     * A POST with the params as a JSON object.
     */
    public static String post(String url, Map<String, String> params, Map<String, String> headers) {
        HttpProxy proxy = proxy();
        return proxy == null ? null : proxy.postFormJSON(url, headers, params);
    }

    private static HttpProxy proxy() {
        HttpProxy proxy = GlobalConfig.getHttpProxy();
        if (proxy == null) {
            Logger.error("HttpUtils", "no http proxy: the Kwai SDK was not initialised");
        }
        return proxy;
    }
}
