package com.kwai.opensdk.login;

/**
 * Login through the Kwai app, or through the H5 (phone) page. Ordinals travel in intents and
 * tokens.
 */
public enum KwaiLoginType {
    APP, H5
}
