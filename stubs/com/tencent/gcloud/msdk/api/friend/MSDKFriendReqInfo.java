/*
 * Stand-in for MSDK's share/friend request (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.api.friend;

public class MSDKFriendReqInfo {
    public int type;
    public String user = "";
    public String title = "";
    public String desc = "";
    public String link = "";
    public String thumbPath = "";
    public String mediaPath = "";
    public String extraJson = "";

    @Override
    public String toString() {
        return "{type=" + type + ", user=" + user + ", title=" + title + ", desc=" + desc + ", link=" + link
                + ", thumbPath=" + thumbPath + ", mediaPath=" + mediaPath + ", extraJson=" + extraJson + "}";
    }
}
