/*
 * Result callback for login, refresh and auto-login: an account, or error code and message.
 */
package com.kwai.opensdk.allin.client.listener;

import com.kwai.opensdk.allin.client.model.AccountModel;

public interface AllInUserListener {

    void onSuccess(AccountModel model);
    void onError(int errorCode, String errorMessage);
}
