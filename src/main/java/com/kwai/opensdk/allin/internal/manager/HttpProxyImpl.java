/*
 * Static pass-throughs to NetUtil that return its response text unchanged; each one takes headers
 * before params while NetUtil takes params before headers, so a caller moving between the two must
 * swap those arguments.
 */
package com.kwai.opensdk.allin.internal.manager;

import com.kwai.opensdk.allin.internal.utils.NetUtil;

import java.util.Map;

/**
 * The Kwai SDK's HTTP calls, made through NetUtil with the caller's headers.
 */
public class HttpProxyImpl {
    public static String get(String url, Map<String, String> headers, Map<String, String> params) {
        return NetUtil.get(url, params, headers);
    }

    public static String postData(String url, Map<String, String> headers, String data, Map<String, String> params) {
        return NetUtil.postData(url, params, data, headers);
    }

    public static String postFrom(String url, Map<String, String> headers, Map<String, String> params) {
        return NetUtil.postFrom(url, params, headers);
    }

    public static String postFormJSON(String url, Map<String, String> headers, Map<String, String> params) {
        return NetUtil.postFormJSON(url, params, headers);
    }
}
