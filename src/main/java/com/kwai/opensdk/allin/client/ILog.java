/*
 * Logging sink contract: leveled messages, named string-map reports and uncaught thread
 * exceptions.
 */
package com.kwai.opensdk.allin.client;

import com.kwai.opensdk.allin.client.enums.LogLevel;

import java.util.Map;

public interface ILog {
   void log(LogLevel level, String header, String msg);

   void report(String name, Map<String, String> value);

   void logException(Thread thread, Throwable e);
}
