package com.kwai.opensdk.allin.client.enums;

/**
 * How the account signed in: through the Kwai app or with a phone (H5) login. The ordinal is sent
 * to the server as "loginType".
 */
public enum KwaiGameAccountType {
    App, Mobile
}
