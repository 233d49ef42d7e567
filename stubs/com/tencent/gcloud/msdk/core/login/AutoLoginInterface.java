/*
 * Stand-in for MSDK's auto-login plug-in type (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams loginParams);
}
