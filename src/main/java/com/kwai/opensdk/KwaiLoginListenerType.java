package com.kwai.opensdk;

/**
 * Which call a login result answers: a login through the app or phone, a token refresh, or an
 * auto-login.
 */
public enum KwaiLoginListenerType {
    APP_OR_PHONE, REFRESH, AUTO_LOGIN
}
