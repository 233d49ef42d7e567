package com.kwai.opensdk.common;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the server's last timestamp and how far the device clock is from it.
 */
public class AppLifecycleHelper {
    private static final AppLifecycleHelper sInstance = new AppLifecycleHelper();

    public static AppLifecycleHelper getInstance() {
        return sInstance;
    }

    /**
     * Nothing to set up: the timestamp is kept in the context each save is given.
     */
    public void init(Application application) {
    }

    /**
     * ts is the server's time in seconds.
     */
    public void saveTimestamp(Context context, long ts) {
        context.getSharedPreferences("kwai_app_lifecycle", Context.MODE_PRIVATE).edit()
                .putLong("server_ts", ts)
                .putLong("clock_offset_ms", ts * 1000 - System.currentTimeMillis())
                .apply();
    }
}
