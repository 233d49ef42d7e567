/*
 * Stand-in for the QQ SDK's answer listener (QQ sign-in cannot be had here).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(int errorCode, String errorMessage);

    void onCancel();
}
