/*
 * Stand-in for MSDK's plug-in login answer (MSDK core cannot be had here): a login result with
 * the channel's own data in pluginData.
 */
package com.tencent.gcloud.msdk.api.login;

public class MSDKLoginPluginInfo extends MSDKLoginRet {
    public String pluginData = "";

    public MSDKLoginPluginInfo(int methodNameID) {
        this.methodNameID = methodNameID;
    }
}
