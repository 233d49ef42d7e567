/*
 * Holds the account's ids, token and login kind as plain properties that can be reset together or
 * taken over from another model.
 */
package com.kwai.opensdk.allin.client.model;

import com.kwai.opensdk.allin.client.enums.KwaiGameAccountType;

/**
 * The logged-in Kwai game account.
 */
public class AccountModel {
    private String gameId;
    private String gameToken;
    private String unionId;
    private KwaiGameAccountType accountType;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public KwaiGameAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(KwaiGameAccountType accountType) {
        this.accountType = accountType;
    }

    /**
     * Resets all four fields to null, so each getter returns null until new values are set.
     */
    public void clear() {
        gameId = null;
        gameToken = null;
        unionId = null;
        accountType = null;
    }

    /**
     * Takes all four fields from other one by one; other must not be null, and later changes to
     * other do not reach this model, since strings and enum values are immutable.
     */
    public void copy(AccountModel other) {
        gameId = other.gameId;
        gameToken = other.gameToken;
        unionId = other.unionId;
        accountType = other.accountType;
    }
}
