package com.kwai.opensdk.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.social.KwaiOpenSocialAPI;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the intents that hand media to the Kwai app, and reads its answers. A Kwai app whose
 * meta-data com.kwai.sharekit.level is below 2 only takes the legacy ACTION_SEND share.
 */
public class ShareIntentHelper {
    public static final String ACTION_SHARE = "com.kwai.sharekit.action.SHARE";

    public static boolean isKwaiInstalled(Context context) {
        return AppUtils.isKwaiAppInstalled(context);
    }

    public static boolean isLegacyKwai(Context context) {
        return AppUtils.getKwaiMetaInt(context, "com.kwai.sharekit.level") < 2;
    }

    /**
     * The features the Kwai app on the device takes, comma separated.
     */
    public static String getShareOption(Context context) {
        StringBuilder options = new StringBuilder();
        for (ShareKitFeature feature : ShareKitFeature.values()) {
            if (KwaiShare.getInstance().isSupportShare(context, feature)) {
                options.append(options.length() == 0 ? "" : ",").append(feature.name());
            }
        }
        return options.toString();
    }

    public static void onKwaiNotInstalled(Activity activity) {
        int id = activity.getResources().getIdentifier("kwai_share_not_install", "string", activity.getPackageName());
        Toast.makeText(activity, activity.getString(id), Toast.LENGTH_SHORT).show();
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".png", ".gif", ".webp");
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, ".mp4", ".3gp", ".mov", ".mkv", ".webm");
    }

    private static boolean hasExtension(String path, String... extensions) {
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The share for a current Kwai app: the feature, the media and tags, the trace id and where
     * to answer (HandlerRouteActivity).
     */
    public static Intent buildShareIntent(Activity activity, ShareKitFeature feature, KwaiShareMediaItem item, String traceId) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(AppUtils.KWAI_PACKAGE);
        ContentValues values = new ContentValues();
        item.update(values);
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
        }
        intent.putExtra("feature", feature.name());
        intent.putExtra("traceId", traceId);
        intent.putExtra("appName", KwaiShare.getInstance().getAppName());
        intent.putExtra("callbackActivity", HandlerRouteActivity.class.getName());
        intent.putExtra("callbackPackage", activity.getPackageName());
        return intent;
    }

    /**
     * The share for an old Kwai app: a plain ACTION_SEND of the first file.
     */
    public static Intent buildLegacyShareIntent(Activity activity, ShareKitFeature feature, KwaiShareMediaItem item, String traceId) {
        if (feature != ShareKitFeature.SINGLE_VIDEO_EDIT && feature != ShareKitFeature.SINGLE_PICTURE_EDIT) {
            return null;
        }
        String file = item.mMultiMediaAssets.get(0);
        return new Intent(Intent.ACTION_SEND).setPackage(AppUtils.KWAI_PACKAGE)
                .setType(isImageFile(file) ? "image/*" : "video/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
    }

    /**
     * An old Kwai app's clip editor, with the first file.
     */
    public static Intent buildClipIntent(Activity activity, ShareKitFeature feature, KwaiShareMediaItem item) {
        return new Intent(Intent.ACTION_EDIT).setPackage(AppUtils.KWAI_PACKAGE)
                .setDataAndType(Uri.fromFile(new File(item.mMultiMediaAssets.get(0))), "video/*");
    }

    /**
     * An answer of the Kwai app: a social message answer goes to the social API; a share error
     * ("errorCode" other than 0, with "errorMsg") goes to the listener of its "traceId".
     */
    public static void handleResultIntent(Activity activity, Intent intent) {
        if (KwaiOpenSocialAPI.getInstance().handleIntent(intent)) {
            activity.finish();
            return;
        }
        IShareListener listener = ShareListenerRegistry.takeListener(intent.getStringExtra("traceId"));
        int code = intent.getIntExtra("errorCode", 0);
        if (listener != null && code != 0) {
            listener.onError(code, intent.getStringExtra("errorMsg"));
        }
        activity.finish();
    }
}
