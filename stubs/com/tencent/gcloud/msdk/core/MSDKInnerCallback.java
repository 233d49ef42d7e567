/*
 * Stand-in for MSDK's internal callback (MSDK core cannot be had here): onNotify gets the data,
 * onResult an error.
 */
package com.tencent.gcloud.msdk.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

public abstract class MSDKInnerCallback<T> {
    public MSDKInnerCallback(String seqID) {
    }

    public abstract void onNotify(T result);

    public abstract void onResult(MSDKRet ret);
}
