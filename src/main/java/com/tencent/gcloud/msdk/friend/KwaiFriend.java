/*
 * Implements the friend and share interface on top of the Kwai share SDK. The constructor starts
 * the Kwai client against the platform's current activity, routes its log, statistics and monitor
 * callbacks to IT.reportLog and MSDKLog, and applies the configured app id and H5-login switch.
 * share sends a local video (type 10005), and sendMessage sends a link message (type 10001) whose
 * thumbnail is first loaded through IT.queryBitmap and then compressed by handleKSMessage. Both
 * hand a ShareListener to ShareKwai.share, which turns the Kwai result code into an MSDKRet for
 * the caller's callback id. addFriend, queryFriends and sendToGameCenter answer at once with code
 * 7 and make no Kwai call.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kwai.allin.share.KwaiMessage;
import com.kwai.allin.share.KwaiVideo;
import com.kwai.allin.share.OnKwaiShareResult;
import com.kwai.allin.share.ShareKwai;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.LogLevel;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllinLoggerWrapper;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKErrorCode;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享类
 */
public class KwaiFriend implements IFriend {

    /**
     * 50 * 1024 = 51200, the size limit handed to IT.imageCompress for message thumbnails.
     */
    private static final int MSDK_KWAI_THUMB_MAX_SIZE = 50 * 1024;//50k限制

    private final String MSDK_KS_FRIEND_REPORT_TYPE = "KwaiFriend";
    private final String MSDK_KS_APP_ID = "KWAI_APP_ID";
    private final String MSDK_KS_H5LOGIN = "KWAI_ENABLE_H5LOGIN";

    private Activity curActivity = null;

    /**
     * Replaced on each video share and each message send, so it holds the listener of the most
     * recent request.
     */
    private ShareListener shareListener = null;

    public KwaiFriend(String seqID) {
        MSDKLog.d("[ " + seqID + " ] KwaiFriend init");

        // Without an activity nothing is initialised or configured; only an error is logged.
        if(MSDKPlatform.getActivity() != null) {

            curActivity = MSDKPlatform.getActivity();
            MSDKLog.d("KuaiShou Version " + AllInSDKClient.getSDKVersion());

            AllInSDKClient.initMainActivity(MSDKPlatform.getActivity(), new AllInInitListener() {
                @Override
                public void onSuccess(String res) {
                    MSDKLog.d("Kwai init onSuccess " + res);
                }

                @Override
                public void onError(int errorCode,  String errorMsg) {
                    MSDKLog.e("Kwai init onError " + errorCode + " msg " + errorMsg);
                }
            });

            AllInSDKClient.setUpLogger(new AllinLoggerWrapper() {
                @Override
                public void logCallBak(LogLevel logLevel,  String logInfo) {
                    // Levels below ERROR go to the debug log with the tag "Kwai-Log.d". ERROR and
                    // above go to the error log with the tag "Kwai-Log.e".
                    if (logLevel.getLevel() < LogLevel.ERROR.getLevel()) {
                        IT.reportLog("Kwai-Log.d ", "", logInfo);
                        MSDKLog.d("KwaiLog " +  logInfo);
                    } else {
                        IT.reportLog("Kwai-Log.e ", "", logInfo);
                        MSDKLog.e("KwaiLog " +  logInfo);
                    }
                }

                @Override
                public void onStatistics(String key,  Map<String, String> values) {
                    IT.reportLog("Kwai-Statistics", "", "key:"+key+" map:"+values);
                }

                @Override
                public void onMonitor(String url, int resultCode, long timestamp, long cost) {
                    IT.reportLog("Kwai-Monitor", "", "url:"+url+" code:"+resultCode+" timestamp:"+timestamp+" cost:"+cost);

                }
            });

            Config config = new Config();
            config.setAppId(IT.getConfig(MSDK_KS_APP_ID, ""));
            // The flag defaults to true, so mobile login is disabled only when KWAI_ENABLE_H5LOGIN
            // is explicitly false.
            if (!IT.getConfig(MSDK_KS_H5LOGIN, true)) {
                config.disableMoblieLogin();
            }
            // The config is applied after the client has been initialised and the logger set up.
            AllInSDKClient.setupConfig(config);

        } else {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
        }

    }

    @Override
    public boolean isBackendSupported(int methodID, int type, String seqID) {
        MSDKLog.d("[ " + seqID + " ] isBackendSupported, methodID : " + methodID
                + ", type : " + type + ", support by client");
        // Returns false for every method and type.
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
        // True only for type 10001 with a non-empty user, the same type sendMessage handles, where
        // reqInfo.user becomes the message's target game id.
        if (reqInfo.type == 10001 && IT.isNonEmpty(reqInfo.user)) {
            MSDKLog.d("[ " + seqID + " ] needOpenid2Uid, methodID : " + methodID + ", returns true");
            return true;
        }

        MSDKLog.d("[ " + seqID + " ] needOpenid2Uid, methodID : " + methodID + ", returns false");
        return false;
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int cbID) {
        MSDKLog.d("[ " + seqID + " ] " +"Kwai share with args reqInfo : " + reqInfo.toString() + ", observerId : " + cbID);

        // The install check comes first; without the app, the caller gets MSDKRet(211, 15) and
        // nothing else runs.
        if (!ShareKwai.isKSAppInstalled()) {
            IT.onPluginRetCallback(cbID, new MSDKRet(211, 15), seqID);
            return;
        }

        //视频
        if (ShareKwai.checkShare(KwaiVideo.class) && reqInfo.type == 10005) {
            // Reached only when the SDK reports that KwaiVideo sharing is available and the type
            // is 10005; every other request gets code 7 through the else branch.
            KwaiVideo shareVideo = new KwaiVideo();
            shareVideo.setFileVideo(reqInfo.mediaPath);
            if (IT.isNonEmpty(reqInfo.extraJson)) {
                try {
                    JSONObject tempJson = new JSONObject(reqInfo.extraJson);

                    // The tags are split on commas after trimming the whole string only. For
                    // example, " a,b " gives ["a", "b"], but "a, b" gives ["a", " b"]. A JSON
                    // parse error is logged and the video is shared without tags.
                    String tags = tempJson.optString("tags", "");
                    if(IT.isNonEmpty(tags)) {
                        tags = tags.trim();
                        String[] tagsArray = tags.split(",");
                        ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(tagsArray));
                        shareVideo.setTags(tagList);
                    }
                } catch (JSONException e) {
                    MSDKLog.e(e.getMessage());
                }
            }

            // Method id 211 marks the result that ShareListener reports back for a video share.
            shareListener = new ShareListener(cbID, seqID, 211);
            ShareKwai.share(shareVideo, shareListener);
        } else {
            IT.onPluginRetCallback(cbID, new MSDKRet(211, 7), seqID);
        }
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, final String seqID, final int cbID) {
        MSDKLog.d("[ " + seqID + " ] " +"Kwai sendMessage with args reqInfo : " + reqInfo.toString() + " observerId :" + cbID);

        if (!ShareKwai.isKSAppInstalled()) {
            IT.onPluginRetCallback(cbID, new MSDKRet(212, 15), seqID);
            return;
        }

        //如果是分享信息
        if (ShareKwai.checkShare(KwaiMessage.class) && reqInfo.type == 10001) {

            // The thumbnail is loaded asynchronously. onNotify gets a map of loaded bitmaps keyed
            // by path and builds the message, while onResult relabels whatever result the loader
            // reports with method id 212 and passes it to the caller.
            IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {

                @Override
                public void onNotify(HashMap<String, Bitmap> result) {

                    handleKSMessage(cbID, reqInfo, result, seqID);
                }

                @Override
                public void onResult(MSDKRet ret) {
                    ret.methodNameID = 212;
                    IT.onPluginRetCallback(cbID, ret, seqID);
                }
            }, reqInfo.thumbPath);

        } else {
            IT.onPluginRetCallback(cbID, new MSDKRet(212, 7), seqID);
        }
    }

    /**
     * Builds the link message from reqInfo, attaches the compressed thumbnail when one was loaded
     * and shares it. The share still goes ahead when the thumbnail is missing or compression
     * throws.
     */
    private void handleKSMessage(int cbID, MSDKFriendReqInfo reqInfo, HashMap<String, Bitmap> result,
            final String seqID) {
        KwaiMessage message = new KwaiMessage();
        message.setTitle(reqInfo.title);
        message.setDes(reqInfo.desc);
        message.setUrl(reqInfo.link);
        message.setTargetGameId(reqInfo.user);

        Boolean reportData = true, isLargeImage = false;
        byte[] thumbData = null;
        ByteArrayOutputStream output = null;
        Bitmap thumbBitmap = null;
        // A thumbnail counts as present only when the map holds a non-null bitmap under
        // reqInfo.thumbPath.
        if(result.containsKey(reqInfo.thumbPath) && result.get(reqInfo.thumbPath) != null)
        {
            //缩略图按大小限制压缩为PNG
            isLargeImage = true;

            int imageSizeLimit = MSDK_KWAI_THUMB_MAX_SIZE;

            try {
                // The bitmap is first reduced by IT.imageCompress against the 51200-byte limit and
                // then encoded as PNG. Any exception here leaves the message without thumbs.
                thumbBitmap = IT.imageCompress(result.get(reqInfo.thumbPath), imageSizeLimit);

                output = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                thumbData = output.toByteArray();
                message.setThumbs(thumbData);
            } catch (Exception e)
            {
                MSDKLog.e(e.getMessage());
            }finally {
                // The stream is closed whether or not encoding succeeded; a failure to close is
                // only logged.
                try {
                    if(output != null)
                        output.close();
                } catch (IOException ie)
                {
                    MSDKLog.e(ie.getMessage());
                }
            }

            MSDKLog.d("[ " + seqID + " ] " +" send to following, image size " + (thumbData != null ? thumbData.length : 0));
        } else {
            reportData = false;
            MSDKLog.e("Kwai 发送或者分享没有缩略图");
        }

        // Method id 212 marks the result that ShareListener reports back for a message send.
        shareListener = new ShareListener(cbID, seqID, 212);
        ShareKwai.share(message, shareListener);

        // The message carries the PNG bytes rather than the bitmap, so the compressed bitmap is
        // recycled after the share call, and only when the thumbnail branch produced one.
        if(isLargeImage && reportData && thumbBitmap != null)
        {
            thumbBitmap.recycle();
        }
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int cbID) {
        MSDKLog.d("[ " + seqID + " ] " + "Kwai with args reqInfo : " + reqInfo.toString());
        IT.onPluginRetCallback(cbID, new MSDKRet(214, 7), seqID);
    }

    @Override
    public void queryFriends(String user, int offsetBegin, int offsetNum, boolean global, String seqID, String extraJson) {
        MSDKLog.d("[ " + seqID + " ] " +"Kwai queryFriends support by sever not SDK");

        // Builds an empty result with retCode 7, method id 213 and the message IT.getRetMsg gives
        // for that code. friendRet stays null if the JSONObject constructor throws.
        MSDKFriendRet friendRet = null;
        try {
            friendRet = new MSDKFriendRet(new JSONObject());
            friendRet.retCode = 7;
            friendRet.retMsg = IT.getRetMsg(friendRet.retCode);
            friendRet.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] Kwai queryFriends json exception, e = " + e.getMessage());
        }
        IT.onPluginRetCallback(202, friendRet, seqID);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int cbID) {
        MSDKLog.d("[ " + seqID + " ] " +"Kwai sendToGameCenter is not support");
        IT.onPluginRetCallback(201,
                new MSDKRet(215, 7), seqID);
    }

    /**
     * One listener is created per request and keeps the caller's observer id, sequence id and
     * method id (211 for a video, 212 for a message), so the Kwai result reaches the right
     * callback.
     */
    private class ShareListener extends OnKwaiShareResult {

        private int observerID;
        private int methodID;
        private String seqID;

        ShareListener(int observerID, String seqID, int methodID) {
            this.observerID = observerID;
            this.seqID = seqID;
            this.methodID = methodID;
        }

        @Override
        public void onResult(int code, String message, String extra) {
            MSDKLog.d("Kwai share result, code:" + code + " msg:" + message + " extra:" + extra);

            MSDKRet shareRet = new MSDKRet();
            shareRet.methodNameID = methodID;
            shareRet.thirdCode = code;
            shareRet.thirdMsg = message;

            // SUCCESS maps to 0, SHARE_DATA_ERROR to 11, SHARE_UN_SUPPORT to 7, SHARE_CANCEL to 2,
            // and any other code to 9999. The raw Kwai code and message stay in thirdCode and
            // thirdMsg.
            switch (code) {
                case Code.SUCCESS://分享成功
                    shareRet.retCode = 0;
                    break;
                case Code.SHARE_DATA_ERROR:
                    shareRet.retCode = 11;
                    break;
                case Code.SHARE_UN_SUPPORT:
                    shareRet.retCode = 7;
                    break;
                case Code.SHARE_CANCEL:
                    shareRet.retCode = 2;
                    break;
                default:
                    shareRet.retCode = 9999;
            }

            // retMsg is looked up from the mapped retCode, not from the Kwai message.
            shareRet.retMsg = MSDKErrorCode.get(shareRet.retCode);

            MSDKLog.d("Kwai share callback, ret " + shareRet.toString());

            IT.onPluginRetCallback(observerID, shareRet, seqID);

        }
    }
}
