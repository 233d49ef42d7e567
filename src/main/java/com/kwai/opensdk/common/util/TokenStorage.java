/*
 * Stores per-channel login state in a private shared-preferences file named after the channel,
 * which keeps each channel's tokens apart. The game token is stored as GameToken's JSON and
 * rebuilt on read, while the refresh and open service tokens are plain strings. Every write uses
 * apply, so it reaches the disk later but is visible at once to reads in the same process.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.opensdk.common.data.GameToken;

/**
 * Keeps the game token, refresh token and open service token of each channel in shared
 * preferences.
 */
public class TokenStorage {
    private static SharedPreferences prefs(Context context, String channel) {
        // The channel is joined into the file name as is, so a null channel gives the file
        // "kwai_token_null".
        return context.getSharedPreferences("kwai_token_" + channel, Context.MODE_PRIVATE);
    }

    public static void saveGameToken(Context context, GameToken token, String channel) {
        // Any exception here, including one from a null token, is logged and swallowed, and the
        // previously stored value stays in place.
        try {
            prefs(context, channel).edit().putString("game_token", token.toJson()).apply();
        } catch (Exception e) {
            Logger.e("TokenStorage", "save game token " + e.getMessage());
        }
    }

    /**
     * The stored game token, or null when none is stored.
     */
    public static GameToken getGameToken(Context context, String channel) {
        String json = prefs(context, channel).getString("game_token", null);
        try {
            // A stored string that fails to parse is logged and returned as null, the same result
            // as when nothing is stored.
            return json == null ? null : GameToken.fromJson(json);
        } catch (Exception e) {
            Logger.e("TokenStorage", "read game token " + e.getMessage());
            return null;
        }
    }

    public static void saveRefreshToken(Context context, String refreshToken, String channel) {
        prefs(context, channel).edit().putString("refresh_token", refreshToken).apply();
    }

    public static String getRefreshToken(Context context, String channel) {
        return prefs(context, channel).getString("refresh_token", null);
    }

    public static void saveOpenServiceToken(Context context, String channel, String token, String openId) {
        // Both values go into one edit, so the token and open id are written together.
        prefs(context, channel).edit().putString("open_service_token", token).putString("open_id", openId).apply();
    }

    public static String loadOpenServiceToken(Context context, String channel) {
        return prefs(context, channel).getString("open_service_token", null);
    }

    public static void clear(Context context, String channel) {
        // Removes every key in this channel's file: game token, refresh token, open service token
        // and open id.
        prefs(context, channel).edit().clear().apply();
    }
}
