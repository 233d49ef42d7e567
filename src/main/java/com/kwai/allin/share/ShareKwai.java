/*
 * Sends a share request from the most recently tracked activity down one of two paths. One path
 * sends a web-page message through the social API; the other hands a local video file to the share
 * kit. Each path initializes its SDK lazily behind a static flag that is cleared when init throws.
 * It then checks its input and reports failures and SDK results through OnKwaiShareResult.onCall.
 * Message sharing runs on a background thread, where an optional target game id is first resolved
 * to an open id by an HTTP lookup before the request is sent. checkShare and isKSAppInstalled
 * query support and installation using that same last activity.
 */
package com.kwai.allin.share;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.server.ThreadUtil;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;
import com.kwai.opensdk.share.IShareListener;
import com.kwai.opensdk.share.KwaiShare;
import com.kwai.opensdk.share.KwaiShareMediaItem;
import com.kwai.opensdk.share.ShareKitFeature;
import com.kwai.opensdk.social.IKwaiOpenSocialListerer;
import com.kwai.opensdk.social.KwaiOpenSocialAPI;
import com.kwai.opensdk.social.cmd.ShareMessageToKwai;
import com.kwai.opensdk.social.model.base.BaseResp;
import com.kwai.opensdk.social.model.media.KwaiMediaMessage;
import com.kwai.opensdk.social.model.media.KwaiWebpageObject;
import com.kwai.opensdk.social.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareKwai {
    /**
     * Set after the social API initializes without throwing, and cleared if init throws, so a
     * later message share tries init again.
     */
    private static boolean mIsInitSocial = false;
    /**
     * Plays the same role for the share kit on the video path.
     */
    private static boolean mIsInitVideo = false;

    /**
     * Picks the path from the request's kind, and each cast relies on isMessage or isVideo
     * matching the concrete KwaiMessage or KwaiVideo class. The share event is reported before any
     * check, so attempts that later fail are still counted. A null request is reported as
     * SHARE_ERROR with type 2.
     */
    public static void share(final KwaiShareRequest request, OnKwaiShareResult onKwaiShareResult) {
        if (request != null) {
            final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            Map<String, String> maps = new HashMap<>();
            maps.put("type", request.isMessage() ? "1" : "2");
            SDKReport.report(SDKReport.ALLIN_SDK_KWAI_SHARE, maps);
            if (request.isMessage()) {
                // An invalid activity stops the share with -1002, and the type flag in the result
                // matches the branch taken.
                if (!NoneUtil.isValidActivity(activity)) {
                    if (onKwaiShareResult != null) {
                        onKwaiShareResult.onCall(-1002, "activity is null", true, "");
                    }
                    return;
                }
                shareMessage(activity, (KwaiMessage) request, onKwaiShareResult);
            } else if (request.isVideo()) {
                if (!NoneUtil.isValidActivity(activity)) {
                    if (onKwaiShareResult != null) {
                        onKwaiShareResult.onCall(-1002, "activity is null", false, "");
                    }
                    return;
                }
                shareVideo(activity, (KwaiVideo) request, onKwaiShareResult);
            } else {
                // Reached when the request is neither a message nor a video. isMessage() is then
                // false, so the failure is reported as type 2.
                Flog.e("share", "share type is" + request);
                if (onKwaiShareResult != null) {
                    onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, "share type not support:" + request, request.isMessage(), "");
                }
            }
        } else {
            Flog.e("share", "share fail kwaishare is null:" + request);
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(Code.SHARE_ERROR, "share fail kwaishare is null:" + request, false, "");
            }
        }
    }

    /**
     * Compares class names, so any other class, or null, gives false. A video is supported when
     * the installed app supports single-video edit. A message is supported when the app reports an
     * open social API level above 0.
     */
    public static <T> boolean checkShare(Class<T> clazz) {
        boolean isSupport = false;
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (clazz != null) {
            if (KwaiVideo.class.getName().equals(clazz.getName())) {
                isSupport = KwaiShare.getInstance().isSupportShare(activity, ShareKitFeature.SINGLE_VIDEO_EDIT);
            } else if (KwaiMessage.class.getName().equals(clazz.getName())) {
                isSupport = (Utils.getKwaiAppSupportOpenSocialAPILevel(activity) > 0);
            }
        }
        return isSupport;
    }

    public static boolean isKSAppInstalled() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        return KwaiShare.getInstance().isInstalledKwai(activity);
    }

    /**
     * Initializes the social API, then builds and sends the request off the calling thread. The
     * final result arrives later through the registered listener, not from this method.
     */
    private static void shareMessage(final Activity activity, final KwaiMessage message, final OnKwaiShareResult onKwaiShareResult) {
        try {
            if (!mIsInitSocial) {
                KwaiOpenSocialAPI.getInstance().init(activity, DataUtil.getAppId());
                mIsInitSocial = true;
            }
        } catch (Exception e) {
            // Clearing the flag lets the next call retry init. The failure is reported as -1000
            // with the exception text.
            mIsInitSocial = false;
            Flog.e("share", "social init:fail");
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(-1000, e.toString(), message.isMessage(), "");
            }
            return;
        }
        if (message == null) {
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, "message is null;", true, "");
            }
            Flog.d("share", "message is null");
            return;
        }

        // Runs on ThreadUtil because the game id lookup below makes a synchronous network call.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String openId = null;
                // With a target game id, the id must resolve to a non-empty open id or the share
                // stops with SHARE_DATA_ERROR. Without one, targetOpendId is left unset.
                if (!TextUtils.isEmpty(message.getTargetGameId())) {
                    // The whole id string is both sent to the server and used as the lookup key.
                    // For example, "g1" resolves only if the response's id_map has the key "g1".
                    openId = transformGameIds(message.getTargetGameId()).get(message.getTargetGameId());
                    if (TextUtils.isEmpty(openId)) {
                        if (onKwaiShareResult != null) {
                            onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, "openId request error:" + message.getTargetGameId(), message.isMessage(), "");
                        }
                        Flog.d("share", "openId request error");
                        return;
                    }
                }

                // The listener is registered before sendReq so the result cannot arrive
                // unobserved. It unregisters itself after its first result, even a null one, and
                // is unregistered when the request cannot be sent.
                final IKwaiOpenSocialListerer listener = new IKwaiOpenSocialListerer() {
                    @Override
                    public void onResult(BaseResp baseResp) {
                        if (baseResp != null) {
                            Flog.d("share", "code:" + baseResp.errorCode + "-msg:" + baseResp.errorMsg);
                            if (onKwaiShareResult != null) {
                                // Map the social SDK's error code onto the share result codes
                                int code = Code.SHARE_ERROR;
                                // For example, errorCode 1 gives SUCCESS, -1 gives SHARE_CANCEL
                                // and -1005 gives SHARE_UN_SUPPORT. Any code not listed, such as
                                // -1020, stays SHARE_ERROR.
                                if (baseResp.errorCode == -1) {
                                    code = Code.SHARE_CANCEL;
                                } else if (baseResp.errorCode == 1) {
                                    code = Code.SUCCESS;
                                } else if (baseResp.errorCode == -1006 || baseResp.errorCode == -1011 || baseResp.errorCode == -1005) {
                                    code = Code.SHARE_UN_SUPPORT;
                                } else if (baseResp.errorCode == -1010) {
                                    code = Code.SHARE_DATA_ERROR;
                                }

                                // The raw SDK code is passed as extra, so callers can still see
                                // the value before it was mapped.
                                onKwaiShareResult.onCall(code, baseResp.errorMsg, true, baseResp.errorCode + "");
                            }
                        } else {
                            Flog.d("share", "return null");
                        }
                        KwaiOpenSocialAPI.getInstance().unRegisterKwaiOpenSocialListerer(this);
                    }
                };
                KwaiOpenSocialAPI.getInstance().registerKwaiOpenSocialListerer(listener);
                ShareMessageToKwai.Req req = new ShareMessageToKwai.Req();

                // The sender's open id is the current account's union id.
                req.openId = AllInSDKClient.getAccount().getUnionId();
                if (!TextUtils.isEmpty(openId)) {
                    req.targetOpendId = openId;
                }
                req.message = new KwaiMediaMessage();
                // The shared content is a web page whose title, description, URL and thumbnail
                // data are copied from the message.
                req.message.mediaObject = new KwaiWebpageObject();
                req.message.title = message.getTitle();
                req.message.description = message.getDes();
                ((KwaiWebpageObject) req.message.mediaObject).webpageUrl = message.getUrl();
                req.message.thumbData = message.getThumbs();
                try {
                    KwaiOpenSocialAPI.getInstance().sendReq(req, activity);
                } catch (Exception e) {
                    KwaiOpenSocialAPI.getInstance().unRegisterKwaiOpenSocialListerer(listener);
                    if (onKwaiShareResult != null) {
                        // Send failures are reported as SHARE_DATA_ERROR with the exception's
                        // message.
                        onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, e.getMessage(), true, "");
                    }
                }
            }
        });
    }

    /**
     * Only onError is overridden on the kit listener. So this path reaches the callback only on
     * init failure, a null video, a file check failure or a kit error.
     */
    private static void shareVideo(final Activity activity, KwaiVideo video, final OnKwaiShareResult onKwaiShareResult) {
        try {
            if (!mIsInitVideo) {
                // The kit is initialized with the activity's package name. If this throws, the
                // flag is cleared and -1000 is reported.
                KwaiShare.getInstance().init(activity.getPackageName());
                mIsInitVideo = true;
            }
        } catch (Exception e) {
            mIsInitVideo = false;
            Flog.e("share", "video init:fail");
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(-1000, e.toString(), false, "");
            }
            return;
        }

        if (video == null) {
            Flog.e("share", "video share fail:");
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, "video is null", false, "");
            }
            return;
        }
        // The video is treated as a filesystem path that must exist and be readable; otherwise
        // SHARE_DATA_ERROR is reported and the message names the file.
        File file = new File(video.getFileVideo());
        if (file.exists() && file.canRead()) {
            KwaiShareMediaItem kwaiShareMediaItem = new KwaiShareMediaItem();
            // The kit takes a list of asset paths, which here always holds the single video path.
            List<String> multiMediaAssets = new ArrayList<>();
            multiMediaAssets.add(video.getFileVideo());
            kwaiShareMediaItem.setMultiMediaAssets(multiMediaAssets);
            kwaiShareMediaItem.setTags(video.getTags());
            KwaiShare.getInstance().shareToKwai(activity,
                    ShareKitFeature.SINGLE_VIDEO_EDIT,
                    kwaiShareMediaItem,
                    new IShareListener() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Flog.d("share", "share video error" + errorCode + "/" + errorMsg);
                            int code = Code.SHARE_ERROR;
                            // Kit error 1001 maps to SHARE_DATA_ERROR, 1002 maps to
                            // SHARE_UN_SUPPORT, and any other code maps to SHARE_ERROR. The raw
                            // code is passed as extra.
                            if (errorCode == 1001) {
                                code = Code.SHARE_DATA_ERROR;
                            } else if (errorCode == 1002) {
                                code = Code.SHARE_UN_SUPPORT;
                            }
                            if (onKwaiShareResult != null)
                                onKwaiShareResult.onCall(code, errorMsg, false, errorCode + "");
                        }
                    });
        } else {
            Flog.e("share", "video file is error");
            if (onKwaiShareResult != null) {
                onKwaiShareResult.onCall(Code.SHARE_DATA_ERROR, "video file read fail:" + file, false, "");
            }
        }
    }

    // Resolves target game ids to open ids via the open server
    private static Map<String, String> transformGameIds(String gameIds) {
        // Returns an empty map when the body is empty, result is not 1, id_map is missing, or
        // anything throws (which is only logged). Callers therefore see a failed lookup as a
        // missing key.
        Map<String, String> reverseIdInfos = new HashMap<>();
        try {
            String gameId = AllInSDKClient.getAccount().getGameId();
            String token = AllInSDKClient.getAccount().getGameToken();
            Map<String, String> vHeader = NetUtil.getDefaultHeaders();
            // The account's game token and game id are sent as cookies on top of the default
            // headers.
            vHeader.put("Cookie", "game_token=" + token + ";game_id=" + gameId + ";");
            // The query carries the app id and the gameIds string as given.
            String reverseIds = NetUtil.get(Constant.getOpenUrl() + "?app_id=" + DataUtil.getAppId() + "&game_ids=" + gameIds, null, vHeader);
            if (!TextUtils.isEmpty(reverseIds)) {
                JSONObject jsonObject = new JSONObject(reverseIds);
                // Only a response whose result is 1 is read. Each id_map key maps to its value as
                // a string, so {"result":1,"id_map":{"g1":"o9"}} yields g1 → o9.
                if (1 == jsonObject.optInt("result")) {
                    JSONObject jsonMaps = jsonObject.optJSONObject("id_map");
                    if (jsonMaps != null) {
                        Iterator<String> keys = jsonMaps.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            reverseIdInfos.put(key, jsonMaps.optString(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Flog.d("KwaiSocialAPI", "请求异常:\n" + e);
        }
        return reverseIdInfos;
    }
}
