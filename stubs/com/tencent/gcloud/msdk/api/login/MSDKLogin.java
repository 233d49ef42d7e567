/*
 * Stand-in for MSDK's login API (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

public class MSDKLogin {
    public static MSDKLoginRet getLoginRet() {
        return MSDKPlatform.Login.getLoginRet();
    }
}
