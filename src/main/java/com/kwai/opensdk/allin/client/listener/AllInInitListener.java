/*
 * Told the result of init: a message, or an error code and message.
 */
package com.kwai.opensdk.allin.client.listener;

public interface AllInInitListener {
    void onSuccess(String msg);

    void onError(int errorCode, String msg);
}
