package com.kwai.opensdk.allin.client.listener;

/**
 * Told of a verified login before the game's listener; canCallSuccessToCp false keeps the result
 * from the game's listener.
 */
public interface SdkInnerConnectListener {
    void onLoginSuccess(String appId, String gameId, String gameToken, long timestamp);

    boolean canCallSuccessToCp();
}
