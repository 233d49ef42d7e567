package com.kwai.opensdk.login;

/**
 * Takes the result of a login started from the login view.
 */
public interface LoginHandler {
    void onLoginResult(LoginCommand command);
}
