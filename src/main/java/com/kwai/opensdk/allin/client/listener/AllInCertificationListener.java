/*
 * Told that certification succeeded, or failed with a code and message.
 */
package com.kwai.opensdk.allin.client.listener;

public interface AllInCertificationListener {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
