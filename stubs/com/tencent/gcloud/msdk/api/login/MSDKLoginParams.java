/*
 * Stand-in for MSDK's login parameters (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

public class MSDKLoginParams extends MSDKBaseParams {
    public String channel;
    public String permissions;
    public String extraJson;

    public MSDKLoginParams(String seqID, int methodID, String channel, String permissions, String extraJson) {
        super(seqID, methodID);
        this.channel = channel;
        this.permissions = permissions;
        this.extraJson = extraJson;
    }
}
