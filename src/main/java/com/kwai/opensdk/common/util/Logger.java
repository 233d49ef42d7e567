/*
 * Routes each log call to the static sink installed with setLog, which all callers share, and
 * falls back to android.util.Log while none is set. e is an alias of error.
 */
package com.kwai.opensdk.common.util;

import android.util.Log;

/**
 * The Kwai SDK's log: to the ILog the host set, else to android.util.Log.
 */
public class Logger {
    private static ILog sLog;

    public static void setLog(ILog log) {
        sLog = log;
    }

    public static void verbose(String tag, String msg) {
        // The "" prefix turns a null message into the text "null", because android.util.Log
        // rejects a null message.
        if (sLog != null) sLog.v(tag, msg); else Log.v(tag, "" + msg);
    }

    public static void debug(String tag, String msg) {
        if (sLog != null) sLog.d(tag, msg); else Log.d(tag, "" + msg);
    }

    public static void info(String tag, String msg) {
        if (sLog != null) sLog.i(tag, msg); else Log.i(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        if (sLog != null) sLog.e(tag, msg); else Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
