package com.kwai.opensdk.allin.client.enums;

/**
 * CHANNEL logs in through the Kwai app where it can, PHONE through the H5 page.
 */
public enum UserLoginType {
    CHANNEL, PHONE
}
