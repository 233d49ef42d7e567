/*
 * App-supplied hooks, stored in GlobalData by setUpLogger, for request monitoring (url, result,
 * time, cost), statistics and log lines.
 */
package com.kwai.opensdk.allin.client.listener;

import com.kwai.opensdk.allin.client.enums.LogLevel;

import java.util.Map;

public interface AllinLoggerWrapper {
     void onMonitor(String url, int resultCode, long timestamp, long cost);
     void onStatistics(String path, Map<String, String> params);
     void logCallBak(LogLevel level, String msg);
}
