package com.kwai.opensdk.share;

/**
 * Told when a share to Kwai fails, with the Kwai app's code and message.
 */
public interface IShareListener {
    void onError(int code, String msg);
}
