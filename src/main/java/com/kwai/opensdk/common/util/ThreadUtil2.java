package com.kwai.opensdk.common.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Background and main-thread execution for the Kwai SDK.
 */
public class ThreadUtil2 {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void post(Runnable runnable) {
        UI.post(runnable);
    }

    /**
     * Always queued on the main thread, so it runs after the caller's current step.
     */
    public static void runOnUiThread(Runnable runnable) {
        post(runnable);
    }
}
