/*
 * Stand-in for MSDK's call parameters (MSDK core cannot be had here): the call's sequence id and
 * method id.
 */
package com.tencent.gcloud.msdk.api;

public class MSDKBaseParams {
    public String seqID;
    public int methodID;

    public MSDKBaseParams(String seqID, int methodID) {
        this.seqID = seqID;
        this.methodID = methodID;
    }
}
