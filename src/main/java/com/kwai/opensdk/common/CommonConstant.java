/*
 * Loads the settings file on the first lookup and keeps it in a static for all later calls; a
 * failed load is logged and leaves an empty set, so every key then reads as "" and the file is not
 * read again.
 */
package com.kwai.opensdk.common;

import android.content.Context;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.util.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The Kwai SDK's settings, read once from allin_developer_config.properties in the app's assets.
 */
public class CommonConstant {
    private static Properties sSettings;

    static synchronized String getSetting(Context context, String key) {
        if (sSettings == null) {
            sSettings = new Properties();
            try (InputStream in = context.getAssets().open("allin_developer_config.properties")) {
                sSettings.load(in);
            } catch (Exception e) {
                Logger.e("CommonConstant", "no settings: " + e.getMessage());
            }
        }
        // trim drops trailing spaces, which Properties.load keeps in a value.
        return sSettings.getProperty(key, "").trim();
    }

    /**
     * The game server, setting kwai_server_host.
     */
    public static String getLoginHost() {
        return getSetting(KwaiAPIFactory.getContext(), "kwai_server_host");
    }
}
