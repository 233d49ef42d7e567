package com.kwai.opensdk.social.model.base;

/**
 * The Kwai app's answer: 1 on success, -1 cancelled, other negative codes for errors.
 */
public class BaseResp {
    public int errorCode;
    public String errorMsg;
}
