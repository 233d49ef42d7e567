/*
 * Stand-in for MSDK's friend plug-in type (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    boolean isBackendSupported(int methodID, int type, String seqID);

    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);

    void share(MSDKFriendReqInfo reqInfo, String seqID, int cbID);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int cbID);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int cbID);

    void queryFriends(String user, int offsetBegin, int offsetNum, boolean global, String seqID, String extraJson);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int cbID);
}
