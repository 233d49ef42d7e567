/*
 * Holds the Config passed to setConfig in a static field. Each getter returns a fixed default
 * (null, false or an empty string) until a config is set. The last five checks always return
 * false, whatever the config says.
 */
package com.kwai.opensdk.allin.internal.manager;

import com.kwai.opensdk.allin.client.Config;

import java.util.Collection;

public class ConfigManager {
    /**
     * The field is public and written without synchronization, so callers can replace it directly.
     */
    public static Config sConfig;

    public static void setConfig(Config config) {
        ConfigManager.sConfig = config;
    }

    public static Collection<String> getTempScope() {
        return sConfig == null ? null : sConfig.getScope();
    }

    public static boolean isDisableMoblieLogin() {
        return sConfig == null ? false : sConfig.isDisableMoblieLogin();
    }

    public static boolean isUE4Engine() {
        return sConfig == null ? false : sConfig.isUE4Engine();
    }

    public static String getAppID() {
        return sConfig == null ? "" : sConfig.getAppId();
    }

    public static boolean isFeedBackEnable(){
        return false;
    }
    public static boolean isCertRequired(){
        return false;
    }
    public static boolean isCertForce(){
        return false;
    }
    public static boolean needAntiAddiction(){
        return false;
    }
    public static boolean needAntiAddictionCustomUi(){
        return false;
    }
}
