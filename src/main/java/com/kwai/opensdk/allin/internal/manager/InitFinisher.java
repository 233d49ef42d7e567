package com.kwai.opensdk.allin.internal.manager;

import com.kwai.opensdk.allin.internal.log.Flog;

/**
 * Marks the end of an init or login step; each call is counted and logged.
 */
public class InitFinisher {
    private static int finished;

    public static void finish() {
        finished++;
        Flog.d("InitFinisher", "finish " + finished);
    }
}
