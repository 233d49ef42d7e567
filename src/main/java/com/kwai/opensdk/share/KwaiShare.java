/*
 * Singleton entry point for sharing media to Kwai. It validates the activity, feature and media
 * item, and checks that Kwai is installed. It then builds a legacy or current intent through
 * ShareIntentHelper and launches it for a result. Only the current path stores the listener in
 * ShareListenerRegistry, under a time-based trace id. Errors before launch go straight to the
 * listener. init sets the app name that getAppName returns, and release or clearListener drop
 * stored listeners.
 */
package com.kwai.opensdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.lang.ref.SoftReference;

/**
 * Share Kit SDK API 入口类
 *
 */
public class KwaiShare {
    /**
     * Created eagerly at class load, so ShareHandler.init runs once, the first time the class is
     * used.
     */
    private static KwaiShare sInstance = new KwaiShare();
    public String mAppName;

    private KwaiShare() {
        // 初始化ShareHandler
        ShareHandler.init();
    }

    public static KwaiShare getInstance() {
        return sInstance;
    }

    /**
     * Share Kit SDK 版本名称
     */
    public String getSDKVersionName() {
        return "0.0.12";
    }

    /**
     * Looks up a string resource by name in the calling app's package; if the name is missing or
     * the lookup throws, the result is the literal "none".
     */
    private String getString(Activity activity, String strName) {
        Resources resources = activity.getResources();
        String ret = "none";
        String packageName = activity.getPackageName();
        try {
            ret = activity.getResources().getString(resources.getIdentifier(strName, "string", packageName));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获得指定分享功能点下Kwai支持的能力选项
     */
    public String getShareOption(Context context) {
        return ShareIntentHelper.getShareOption(context);
    }

    /**
     * 注册合作的应用名称
     */
    public void init(String appName) {
        mAppName = appName;
    }

    /**
     * 发起分享到Kwai
     *
     * @param activity            发起分享的Activity
     * @param mediaItem           分享的素材
     * @param shareKitFeature     选择分享的功能点
     * @param kwaiShareListener   分享到Kwai的结果处理监听
     */
    public void shareToKwai(Activity activity, ShareKitFeature shareKitFeature, final KwaiShareMediaItem mediaItem,
                            IShareListener kwaiShareListener) {
        // Input errors report code 1001; with a null listener the error is simply dropped.
        if (activity == null) {
            if (kwaiShareListener != null) {
                kwaiShareListener.onError(1001, "activity is null");
            }
            return;
        }

        if (mediaItem == null || shareKitFeature == null) {
            if (kwaiShareListener != null) {
                kwaiShareListener.onError(1001, getString(activity, "kwai_share_error"));
            }
            return;
        }

        // 媒体素材不存在
        if (!mediaItem.isMediaFileExist()) {
            if (kwaiShareListener != null) {
                kwaiShareListener.onError(1001, getString(activity, "kwai_share_error"));
            }
            return;
        }

        // 素材类型不匹配
        if (!mediaItem.isMediaFile(shareKitFeature.isImageType())) {
            if (kwaiShareListener != null) {
                kwaiShareListener.onError(1001, getString(activity, "kwai_share_error"));
            }
            return;
        }

        // Kwai 是否安装
        if (!isInstalledKwai(activity)) {
            // When Kwai is missing, ShareIntentHelper handles it and the listener receives no
            // callback.
            ShareIntentHelper.onKwaiNotInstalled(activity);
            return;
        }

        // Millisecond timestamp used as the trace id that ties the launched share to its listener
        // in the registry.
        String traceId = String.valueOf(System.currentTimeMillis());
        try {
            if (ShareIntentHelper.isLegacyKwai(activity)) {
                Intent intent = null;
                // Legacy Kwai gets a clip intent for SINGLE_VIDEO_CLIP and the legacy share intent
                // otherwise; a null intent means the feature is unsupported and reports 1000.
                if (shareKitFeature == ShareKitFeature.SINGLE_VIDEO_CLIP) {
                    intent = ShareIntentHelper.buildClipIntent(activity, shareKitFeature, mediaItem);
                } else {
                    intent = ShareIntentHelper.buildLegacyShareIntent(activity, shareKitFeature, mediaItem,
                                                traceId);
                }
                if (intent == null) {
                    if (kwaiShareListener != null) {
                        kwaiShareListener.onError(1000,
                                                  getString(activity, "kwai_share_fun_not_support"));
                    }
                    return;
                }
                activity.startActivityForResult(intent, 0);
            } else {
                Intent intent = ShareIntentHelper.buildShareIntent(activity, shareKitFeature,
                                             mediaItem, traceId
                );

                if (intent == null) {
                    if (kwaiShareListener != null) {
                        kwaiShareListener.onError(1000,
                                                  getString(activity, "kwai_share_fun_not_support"));
                    }
                    return;
                }
                activity.startActivityForResult(intent, 0);
                // Registered only after a successful launch and wrapped in a SoftReference, so the
                // registry alone does not keep the listener alive; the legacy path registers
                // nothing.
                ShareListenerRegistry.addListener(traceId, new SoftReference<IShareListener>(kwaiShareListener));
            }
        } catch (Exception e) {
            if (kwaiShareListener != null) {
                kwaiShareListener.onError(1000,
                                          getString(activity, "kwai_share_fun_not_support"));
            }
        }
    }

    /**
     * Kwai是否安装
     */
    public boolean isInstalledKwai(Context context) {
        return ShareIntentHelper.isKwaiInstalled(context);
    }

    /**
     * Kwai是否支持特定功能点支持
     */
    public boolean isSupportShare(Context context, ShareKitFeature feature) {

        // Null context or feature gives false. On legacy Kwai, SINGLE_VIDEO_EDIT, MULTI_MEDIA_CLIP
        // and SINGLE_PICTURE_EDIT are rejected; every other case returns true, and installation is
        // not checked here.
        if (context == null) {
            return false;
        }
        if (feature == null) {
            return false;
        }
        if (ShareIntentHelper.isLegacyKwai(context)) {
            if (feature.equals(ShareKitFeature.SINGLE_VIDEO_EDIT)) {
                return false;
            }
            if (feature.equals(ShareKitFeature.MULTI_MEDIA_CLIP)) {
                return false;
            }
            if (feature.equals(ShareKitFeature.SINGLE_PICTURE_EDIT)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 资源与数据释放
     */
    public void release() {
        ShareListenerRegistry.clear();
    }

    /**
     * 取消分享监听
     */
    public void clearListener(IShareListener listener) {
        ShareListenerRegistry.removeListener(listener);
    }

    /**
     * 获取合作的应用名称
     */
    public String getAppName() {
        return mAppName;
    }
}
