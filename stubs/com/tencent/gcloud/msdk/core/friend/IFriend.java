/*
 * Stand-in for MSDK's friend plug-in type (MSDK core cannot be had here).
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

public interface IFriend {
    boolean isBackendSupported(int share, int type, String openID);

    boolean needOpenid2Uid(int share, MSDKFriendReqInfo reqInfo, String openID);

    void share(MSDKFriendReqInfo reqInfo, String openID, int cbID);

    void sendMessage(MSDKFriendReqInfo reqInfo, String openID, int cbID);

    void addFriend(MSDKFriendReqInfo reqInfo, String openID, int cbID);

    void queryFriends(String user, int offsetBegin, int offsetNum, boolean global, String openID, String extraJson);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String openID, int cbID);
}
