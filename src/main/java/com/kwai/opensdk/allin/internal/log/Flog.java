/*
 * The five level methods share one shape: write to the platform log under the "AllIn-" prefix,
 * then forward through toWrapper, which reads the wrapper from GlobalData on every call, so a
 * wrapper set later takes effect at once and a missing one is skipped.
 */
package com.kwai.opensdk.allin.internal.log;

import android.util.Log;

import com.kwai.opensdk.allin.client.enums.LogLevel;
import com.kwai.opensdk.allin.client.listener.AllinLoggerWrapper;
import com.kwai.opensdk.allin.internal.GlobalData;

import java.util.Map;

/**
 * The SDK's log: each line goes to android.util.Log and to the game's logger wrapper, if one is
 * set; reports go to the wrapper's statistics.
 */
public class Flog {
    private static final String PREFIX = "AllIn-";

    public static void v(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text "null" before it reaches Log.
        Log.v(PREFIX + tag, "" + msg);
        toWrapper(LogLevel.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, "" + msg);
        toWrapper(LogLevel.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, "" + msg);
        toWrapper(LogLevel.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, "" + msg);
        toWrapper(LogLevel.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, "" + msg);
        toWrapper(LogLevel.ERROR, tag, msg);
    }

    public static void logException(Throwable e) {
        // The exception's simple class name becomes the tag and its full stack trace the message,
        // at error level.
        e(e.getClass().getSimpleName(), Log.getStackTraceString(e));
    }

    public static void report(String type, Map<String, String> values) {
        d("report", type + " " + values);
        AllinLoggerWrapper wrapper = GlobalData.getLoggerWrapper();
        if (wrapper != null) {
            wrapper.onStatistics(type, values);
        }
    }

    private static void toWrapper(LogLevel level, String tag, String msg) {
        AllinLoggerWrapper wrapper = GlobalData.getLoggerWrapper();
        if (wrapper != null) {
            // The wrapper gets the tag folded into the text as "tag: msg", without the prefix.
            wrapper.logCallBak(level, tag + ": " + msg);
        }
    }
}
