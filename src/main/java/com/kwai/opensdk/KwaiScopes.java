/*
 * Builds comma-separated scope strings from fixed scope names and the scopes held by GlobalConfig,
 * with user_info always included.
 */
package com.kwai.opensdk;

import android.text.TextUtils;

import com.kwai.opensdk.common.globalconfig.GlobalConfig;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class KwaiScopes {

    public static  String defaultAppId = "1234";
    public static  String codeScope = "code";
    private static String userInfoScope = "user_info";
    private static String liveScope = "live";
    private static String watchLiveScope = "watch_live";

    
    /**
     * user_info followed by the extra scopes. With config scopes [user_info, live] the result is
     * user_info,live; with no config it is just user_info.
     */
    public static String getLoginScope() {
        return userInfoScope + getExtraScopes();
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; order and duplicates are
     * lost.
     */
    public static Set<String> parseScopes(String scopeString) {
        Set<String> scopes = new HashSet<String>();
        if (!TextUtils.isEmpty(scopeString)) {
            String[] split = scopeString.split(",");
            if (split.length > 0) {
                for (String iter : split) {
                    scopes.add(iter);
                }
            }
        }
        return scopes;
    }

    public static String getExtraScopes() {

        Set<String> scopes = new LinkedHashSet<>();
        Collection<String> originScopes = GlobalConfig.getScopes();
        if (originScopes != null) {
            // user_info is removed so that getLoginScope never lists it twice; the LinkedHashSet
            // keeps the remaining order.
            originScopes.remove(userInfoScope);
            if (originScopes.size() > 0) {
                scopes.addAll(originScopes);
            }
        }

        String scopesStr = TextUtils.join(",", scopes);
        if (!TextUtils.isEmpty(scopesStr)) {
            return "," + scopesStr;
        }
        return "";
    }

    /**
     * Unordered union of the configured scopes and user_info.
     */
    public static Set<String> getAllScopes() {
        Collection<String> originScopes = GlobalConfig.getScopes();
        Set<String> scopes = new HashSet<>();
        if (originScopes != null) {
            for (String iter : originScopes) {
                scopes.add(iter);
            }
        }
        scopes.add(userInfoScope);
        return scopes;
    }

    public static String getLiveScopes() {
        return userInfoScope + "," + liveScope;
    }

    public static String getWatchLiveScopes() {
        return userInfoScope + "," + watchLiveScope;
    }
}
