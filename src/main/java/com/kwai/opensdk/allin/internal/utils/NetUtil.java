/*
 * Sends HTTP GET and POST requests through HttpURLConnection, returning the response body on
 * status 200 and null otherwise, and builds the query strings, form and JSON bodies, and header
 * maps that callers pass in. The public get and post methods all route through request. It opens
 * the connection, writes any body, reads the reply and then derives a result code from the status
 * and body. That code and the elapsed time go to the logger wrapper when one is set, and to
 * reportHttpCost when Constant.sNeedRealTimeUploadMonitor is on. reportHttpCost posts a monitor
 * record back through postData, so monitor uploads re-enter request.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.server.ThreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetUtil {
    private static final String TAG = "NetUtil";
    private static final AtomicLong mCallId = new AtomicLong(System.currentTimeMillis());

    /**
     * Params become the query string via buildUrl, and no body is written.
     */
    public static String get(String urlStr, Map<String, String> params, Map<String, String> headers) {
        return request(urlStr, params, null, true, false, headers);
    }

    /**
     * Params go to the query string and json is written verbatim as an application/json body.
     */
    public static String postData(String urlStr, Map<String, String> params, String json, Map<String, String> headers) {
        return request(urlStr, params, json, false, false, headers);
    }

    /**
     * Params are sent as a URL-encoded form body instead of a query string.
     */
    public static String postFrom(String urlStr, Map<String, String> params, Map<String, String> headers) {
        return request(urlStr, null, buildFrom(params), false, true, headers);
    }

    /**
     * Params are flattened into a JSON object body, and the URL gets no query string.
     */
    public static String postFormJSON(String urlStr, Map<String, String> params, Map<String, String> headers) {

        return request(urlStr, null, buildJson(params), false, false, headers);
    }

    /**
     * The try block returns from both the 200 and non-200 branches, so the reporting code after
     * the finally block runs only when an exception escapes the request. json must be non-null for
     * POSTs.
     */
    private static String request(final String urlStr,
                                  final Map<String, String> params,
                                  final String json,
                                  final boolean isGET,
                                  final boolean isForm,
                                  final Map<String, String> headers) {
        // Wall-clock start is the timestamp passed to monitoring, while the nanoTime start is used
        // only for the duration, so clock changes do not distort cost.
        long time = System.currentTimeMillis();
        final long costStart = System.nanoTime();

        int responseCode = 0;
        // Starts at 1 and keeps that value only when a 200 body carries a code of "SUCCESS" or
        // "1"; every other path overwrites it.
        int result = 1;
        boolean isReqFail = false;

        BufferedReader bufferedReader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl(urlStr, params)).openConnection();
            // Both timeouts are 5 * 60 * 1000 = 300000 ms, five minutes.
            connection.setReadTimeout(5 * 60 * 1000);
            connection.setConnectTimeout(5 * 60 * 1000);

            // Caller headers are applied before the method-specific ones, so on POST a
            // caller-supplied Content-Type is replaced by the one set below.
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            if (isGET) {
                connection.setRequestMethod("GET");
            } else {
                if (!isForm) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body has to be written before getResponseCode, which sends the request and
                // blocks for the reply.
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes());
                out.flush();
                out.close();
            }

            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // Lines are appended without separators, so line breaks in the reply are dropped
                // from the returned body.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                StringBuffer response = new StringBuffer();

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                String body = response.toString();
                try {
                    final long costEnd = System.nanoTime();
                    final long costMillis = TimeUnit.NANOSECONDS.toMillis(costEnd - costStart);
                    String encodedUrl = URLEncoder.encode(urlStr, "UTF-8");

                    // derive the monitored result from the response body
                    if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(body)) {
                        try {
                            JSONObject obj = new JSONObject(body);
                            // Worked cases: {"result":0} gives 0, {"code":"SUCCESS"} leaves 1,
                            // {"code":"E1"} gives 200, {} or a non-JSON body gives 200. optInt
                            // falls back to 200 when "result" is not numeric.
                            if (!obj.isNull("result")) {
                                result = obj.optInt("result", 200);
                            } else if (!obj.isNull("code")) {
                                String code = obj.optString("code", "200");
                                if (!"SUCCESS".equals(code) && !"1".equals(code)) {
                                    result = responseCode;
                                }
                            } else {
                                result = responseCode;
                            }
                        } catch (JSONException ex) {
                            Flog.e(TAG, "" + ex.getMessage());
                            result = responseCode;
                        }
                    } else {
                        result = responseCode;
                    }

                    // onMonitor failures are caught as Throwable so they cannot stop the real-time
                    // report below or the return of the body.
                    if (GlobalData.getLoggerWrapper() != null) {
                        try {
                            GlobalData.getLoggerWrapper().onMonitor(encodedUrl, result, time, costMillis);
                        } catch (Throwable e) {
                            Flog.e(TAG, "" + e.getMessage());
                        }
                    }
                    // The monitored key is the percent-encoded base URL, without the query
                    // parameters added by buildUrl.
                    if (Constant.sNeedRealTimeUploadMonitor) {
                        reportHttpCost(encodedUrl, time, costMillis, result);
                    }
                } catch (Exception e) {
                    Flog.e(TAG, "" + e.getMessage());
                }

                // The finally block still closes the reader and disconnects before this value
                // reaches the caller.
                return body;
            } else {
                // body is empty on this path, so the reported result is always the non-200
                // status code.
                try {
                    final long costEnd = System.nanoTime();
                    final long costMillis = TimeUnit.NANOSECONDS.toMillis(costEnd - costStart);
                    String encodedUrl = URLEncoder.encode(urlStr, "UTF-8");
                    String body = "";
                    if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(body)) {
                        try {
                            JSONObject obj = new JSONObject(body);
                            if (!obj.isNull("result")) {
                                result = obj.optInt("result", 200);
                            } else if (!obj.isNull("code")) {
                                String code = obj.optString("code", "200");
                                if (!"SUCCESS".equals(code) && !"1".equals(code)) {
                                    result = responseCode;
                                }
                            } else {
                                result = responseCode;
                            }

                        } catch (JSONException ex) {
                            Flog.e(TAG, "" + ex.getMessage());
                            result = responseCode;
                        }
                    } else {
                        result = responseCode;
                    }

                    if (GlobalData.getLoggerWrapper() != null) {
                        try {
                            GlobalData.getLoggerWrapper().onMonitor(encodedUrl, result, time, costMillis);
                        } catch (Throwable e) {
                            Flog.e(TAG, "" + e.getMessage());
                        }
                    }
                    if (Constant.sNeedRealTimeUploadMonitor) {
                        reportHttpCost(encodedUrl, time, costMillis, result);
                    }
                } catch (Exception e) {
                    Flog.e(TAG, "" + e.getMessage());
                }
                // Non-200 replies are never read, so callers cannot tell an error status from a
                // network failure by the return value.
                return null;
            }

        } catch (final SocketTimeoutException e) {
            // Only a socket timeout sets this flag, which later turns a missing status code into
            // 999.
            isReqFail = true;
            Flog.e(TAG, e.getMessage());
        } catch (final MalformedURLException e) {
            Flog.e(TAG, e.getMessage());
        } catch (final IOException e) {
            Flog.e(TAG, e.getMessage());
        } catch (final Exception e) {
            Flog.e(TAG, e.getMessage());
        } catch (final Throwable e) {
            Flog.e(TAG, e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception, where responseCode is 0 if the failure came before a
        // reply, or the status if reading failed afterwards.
        try {
            final long costEnd = System.nanoTime();
            final long costMillis = TimeUnit.NANOSECONDS.toMillis(costEnd - costStart);
            String encodedUrl = URLEncoder.encode(urlStr, "UTF-8");
            // With body empty, result here always ends up equal to responseCode.
            String body = "";
            if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject obj = new JSONObject(body);
                    if (!obj.isNull("result")) {
                        result = obj.optInt("result", 200);
                    } else if (!obj.isNull("code")) {
                        String code = obj.optString("code", "200");
                        if (!"SUCCESS".equals(code) && !"1".equals(code)) {
                            result = responseCode;
                        }
                    } else {
                        result = responseCode;
                    }
                } catch (JSONException ex) {
                    Flog.e(TAG, "" + ex.getMessage());
                    result = responseCode;
                }
            } else {
                result = responseCode;
            }
            // timeouts without any response code are reported as 999
            if (isReqFail && result == 0) {

                result = 999;
            }

            if (GlobalData.getLoggerWrapper() != null) {
                try {
                    GlobalData.getLoggerWrapper().onMonitor(encodedUrl, result, time, costMillis);
                } catch (Throwable e) {
                    Flog.e(TAG, "" + e.getMessage());
                }
            }

            if (Constant.sNeedRealTimeUploadMonitor) {
                reportHttpCost(encodedUrl, time, costMillis, result);
            }
        } catch (Exception e) {
            Flog.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    /**
     * Appends each non-null value as key=encoded-value joined by '&', using '&' if the URL already
     * has a query. Keys are appended as given, without encoding. Example: "h/p" with {a:"1 2"}
     * gives "h/p?a=1+2".
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            builder.append(key).append("=");
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                Flog.e(TAG, e.getMessage());
            }
            builder.append("&");
        }

        // Removes the trailing '&', or the lone '?' or '&' separator when the map is empty or
        // every value is null, so "h/p" with {} stays "h/p".
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Same pairing as buildUrl without a prefix; {a:"x", b:null} gives "a=x", and an empty map
     * gives the empty string.
     */
    private static String buildFrom(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            builder.append(key).append("=");
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                Flog.e(TAG, e.getMessage());
            }
            builder.append("&");
        }

        // Guards the empty case, where there is no trailing '&' to remove.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Returns null for a null or empty map; null values are skipped, and an exception from put
     * leaves the object as built so far.
     */
    private static String buildJson(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    continue;
                }
                object.put(key, params.get(key));
            }
        } catch (final Exception e) {
        }
        return object.toString();
    }

    /**
     * Starts from getDefaultHeaders and overlays params, so a param with the same name replaces a
     * default header. Null values become empty strings.
     */
    public static  Map<String, String> getDefaultRequestBuild(Map<String, String> params) {

        final Map<String, String> headers = getDefaultHeaders();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                headers.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return headers;
    }

    /**
     * When a map is passed in, it is modified in place by the game_token and game_id insertions.
     */
    public static Map<String, String> getCookieWithDefaultHeaders(Map<String, String> params) {
        Map<String, String> headers = getDefaultHeaders();

        if (params == null) {
            params = new HashMap<>();
        }

        // The account's token and id are added only when the game id is non-empty and the caller
        // has not supplied those keys.
        if (!TextUtils.isEmpty(GlobalData.getAccount().getGameId())) {
            if (params == null || params.get("game_token") == null) {
                params.put("game_token", GlobalData.getAccount().getGameToken());
            }
            if (params == null || params.get("game_id") == null) {
                params.put("game_id", GlobalData.getAccount().getGameId());
            }
        }

        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            while (it.hasNext()) {
                entry = it.next();
                // Values are written raw, without encoding. Pair order follows the map's iteration
                // order, so for a HashMap it is unspecified.
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
            }

            // Drops the final ';', giving for example "a=1;b=2" as the Cookie value.
            sb.deleteCharAt(sb.length() - 1);
            headers.put("Cookie", sb.toString());
        }
        return headers;
    }

    /**
     * Builds a fresh map on each call, so callers may mutate the result. kanas-device-id and gid
     * are included only when their ids are non-empty.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("device-id", DataUtil.getDeviceId());

        if (!TextUtils.isEmpty(DataUtil.getKanasId())) {
            headers.put("kanas-device-id", DataUtil.getKanasId());
        }
        headers.put("os", "android");
        headers.put("os-version", DataUtil.getSystemVersion());
        // The model string is URL-encoded so characters such as spaces do not break the header
        // value.
        headers.put("device-model", URLEncoder.encode(DataUtil.getDeviceModel()));
        headers.put("network-type", NetworkUtil.getNetWorkType(GlobalData.getContext()));
        headers.put("sdk-version", DataUtil.getSDKVersion());
        headers.put("app-version", DataUtil.getPackageVersion()[0]);
        headers.put("app-version-code", DataUtil.getPackageVersion()[1]);
        headers.put("package", DataUtil.getPackageName());
        headers.put("channel", DataUtil.getChannel());
        headers.put("user-agent", "game-cloud-sdk");
        if (!TextUtils.isEmpty(DataUtil.getGlobalId())) {
            headers.put("gid", DataUtil.getGlobalId());
        }
        headers.put("cp", "msdk");
        headers.put("distribution-channels", "");
        return headers;
    }


    /**
     * cmd is the encoded request URL, and errorCode is the derived result, sent as a string.
     */
    private static void reportHttpCost(final String cmd, final long timestamp, final long cost,
                                       final int errorCode) {
        // A command ending in "monitor" is skipped, so if the monitor URL ends that way, its own
        // upload through postData does not trigger another report.
        if (cmd.endsWith("monitor")) {
            return;
        }
        // The upload is queued through ThreadUtil.execute rather than run inline, so the original
        // request returns without waiting for it.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray arr = new JSONArray();
                JSONObject obj = new JSONObject();
                JSONObject objData = new JSONObject();
                try {
                    obj.put("model", DataUtil.getDeviceModel());
                    obj.put("deviceId", DataUtil.getDeviceId());
                    obj.put("clientType", "Android");


                    objData.put("apnType", NetworkUtil.getNetType(GlobalData.getContext()));
                    objData.put("appVersion", DataUtil.getAppVersionName());
                    objData.put("kwaiGameSDKVersion", DataUtil.getSDKVersion());
                    objData.put("gameAppId", DataUtil.getAppId());

                    objData.put("uid", GlobalData.getAccount().getGameId());
                    objData.put("systemVersion", DataUtil.getSystemVersion());
                    objData.put("packageChannel", DataUtil.getChannel());
                    objData.put("clientTimestamp", timestamp);
                    objData.put("cmd", cmd);
                    objData.put("errorCode", String.valueOf(errorCode));
                    objData.put("cost", cost);

                    arr.put(objData);
                    obj.put("monitorInfos", arr);

                    // The payload is one object holding device fields and a monitorInfos array
                    // with a single entry; the response is only logged.
                    String result = NetUtil.postData(Constant.getMonitorUrl(), null, obj.toString(), null);
                    Log.d("monitor", "report:" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
