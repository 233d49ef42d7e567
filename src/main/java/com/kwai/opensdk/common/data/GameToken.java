/*
 * Holds one login's token state and converts it to and from a JSON string, which TokenStorage
 * keeps in shared preferences. The shorter constructor sets loginByRefreshToken to false. Neither
 * constructor takes scope, so it can only be set afterwards through setScope. toJson and fromJson
 * use the same keys, so a token survives the round trip, and fromJson fills in defaults for
 * missing keys instead of failing.
 */
package com.kwai.opensdk.common.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's login: game id and token with their sign, the open id, how the user logged in and
 * the scopes granted.
 */
public class GameToken {
    private String gameId;
    private String gameToken;
    private String tokenSign;
    private boolean tourist;
    private boolean standAlone;
    private boolean loginByRefreshToken;
    private int loginType;
    private String openId;
    private String scope;

    public GameToken(String gameId, String gameToken, String tokenSign, boolean tourist, boolean standAlone,
                     int loginType, String openId) {
        // Delegates with loginByRefreshToken false, and scope stays null until setScope is called.
        this(gameId, gameToken, tokenSign, tourist, standAlone, false, loginType, openId);
    }

    public GameToken(String gameId, String gameToken, String tokenSign, boolean tourist, boolean standAlone,
                     boolean loginByRefreshToken, int loginType, String openId) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.tourist = tourist;
        this.standAlone = standAlone;
        this.loginByRefreshToken = loginByRefreshToken;
        this.loginType = loginType;
        this.openId = openId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public boolean isTourist() {
        return tourist;
    }

    public boolean isStandAlone() {
        return standAlone;
    }

    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String toJson() throws JSONException {
        // Keys mix snake_case and camelCase, and fromJson reads exactly these names, so renaming
        // one here would break tokens already stored. org.json's put with a null value drops the
        // key, so a null scope or openId is simply absent from the string.
        return new JSONObject().put("game_id", gameId).put("game_token", gameToken).put("token_sign", tokenSign)
                .put("isTourist", tourist).put("isStandAlone", standAlone).put("loginByRefreshToken", loginByRefreshToken)
                .put("kwaiLoginType", loginType).put("openId", openId).put("scope", scope).toString();
    }

    /**
     * Throws JSONException only when the text cannot be parsed as a JSON object; missing fields
     * never throw.
     */
    public static GameToken fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // optString without a fallback gives an empty string for a missing key, so the game id,
        // token and sign never come back null. Missing booleans become false and a missing
        // kwaiLoginType becomes 0, while openId keeps null through its explicit fallback.
        GameToken token = new GameToken(o.optString("game_id"), o.optString("game_token"), o.optString("token_sign"),
                o.optBoolean("isTourist"), o.optBoolean("isStandAlone"), o.optBoolean("loginByRefreshToken"),
                o.optInt("kwaiLoginType"), o.optString("openId", null));
        // Scope has no constructor parameter, so it is copied separately and stays null when
        // absent.
        token.setScope(o.optString("scope", null));
        return token;
    }
}
