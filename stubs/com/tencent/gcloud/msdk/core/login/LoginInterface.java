/*
 * Stand-in for MSDK's login plug-in type (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

public interface LoginInterface {
    void login(MSDKLoginParams loginParams);

    void logout(MSDKBaseParams baseParams);
}
