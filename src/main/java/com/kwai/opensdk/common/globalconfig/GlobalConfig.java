package com.kwai.opensdk.common.globalconfig;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the host SDK's settings through the listener set at init.
 */
public class GlobalConfig {
    private static GlobalConfigListener sListener;

    public static void setListener(GlobalConfigListener listener) {
        sListener = listener;
    }

    /**
     * A copy of the scopes the game asked for, which callers may change; null when none.
     */
    public static Collection<String> getScopes() {
        Collection<String> scopes = sListener == null ? null : sListener.getTempScope();
        return scopes == null ? null : new ArrayList<>(scopes);
    }

    public static Collection<String> getScopeConfig() {
        return getScopes();
    }

    /**
     * The host's device id, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String id = sListener == null ? null : sListener.getDeviceId();
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static boolean isDebugMode() {
        return sListener != null && sListener.isTestEnv();
    }

    public static JSBridgeProxy getJsBridgeProxy() {
        return sListener == null ? null : sListener.getJsBridgeProxy();
    }

    public static HttpProxy getHttpProxy() {
        return sListener == null ? null : sListener.getHttpProxy();
    }
}
