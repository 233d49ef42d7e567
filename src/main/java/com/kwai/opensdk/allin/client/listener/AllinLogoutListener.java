/*
 * Logout result callback: nothing on success, code and message on failure.
 */
package com.kwai.opensdk.allin.client.listener;

public interface AllinLogoutListener {
    void onSuccess();
    void onError(int errorCode, String errorMessage);
}
