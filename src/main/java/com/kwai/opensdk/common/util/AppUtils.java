package com.kwai.opensdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this app and about the Kwai app on the device. The Kwai app states the open API
 * levels it serves in its application meta-data.
 */
public class AppUtils {
    public static final String KWAI_PACKAGE = "com.smile.gifmaker";

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isKwaiAppInstalled(Context context) {
        return context != null && packageInfo(context, KWAI_PACKAGE) != null;
    }

    /**
     * Whether the Kwai app on the device can answer this SDK's requests.
     */
    public static boolean validateApp(Context context) {
        return isKwaiAppInstalled(context);
    }

    /**
     * The login API level the Kwai app serves (meta-data com.kwai.opensdk.api_level); 0 without
     * the app.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        return getKwaiMetaInt(context, "com.kwai.opensdk.api_level");
    }

    public static int getKwaiMetaInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(KWAI_PACKAGE, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
