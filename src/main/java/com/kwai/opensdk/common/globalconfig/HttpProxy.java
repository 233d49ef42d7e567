package com.kwai.opensdk.common.globalconfig;

import java.util.Map;

/**
 * The HTTP client the host SDK lends to the Kwai SDK. Each call returns the body, or null.
 */
public interface HttpProxy {
    String get(String url, Map<String, String> headers, Map<String, String> params);

    String postData(String url, Map<String, String> headers, String data, Map<String, String> params);

    String postFrom(String url, Map<String, String> headers, Map<String, String> params);

    String postFormJSON(String url, Map<String, String> headers, Map<String, String> params);
}
