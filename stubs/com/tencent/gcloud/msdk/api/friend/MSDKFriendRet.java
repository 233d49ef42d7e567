/*
 * Stand-in for MSDK's friend list result (MSDK core cannot be had here): the friends from the
 * JSON's "friendInfoList".
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendRet extends MSDKRet {
    public String friendInfoList = "[]";

    public MSDKFriendRet(JSONObject json) throws JSONException {
        if (json.has("friendInfoList")) {
            friendInfoList = json.getJSONArray("friendInfoList").toString();
        }
    }
}
