/*
 * Gathers request fields from three sources: the properties in GlobalData (app id, kanas and
 * global ids), the platform (Build, Settings.Secure, PackageManager), and other SDK classes
 * (ConfigManager, SdkCore, Code). getDeviceId and getPackageVersion fall back to empty values when
 * the context or the package cannot be read.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.SdkCore;
import com.kwai.opensdk.allin.internal.manager.ConfigManager;

/**
 * Facts about the app, the device and the SDK that go into requests.
 */
public class DataUtil {
    /**
     * The app id from the properties ("kwai_app_id"), else the one of the Config.
     */
    public static String getAppId() {
        // ConfigManager.getAppID() runs on every call, even when the property exists, because it
        // is passed as the default argument.
        return GlobalData.getPropertieByKey("kwai_app_id", ConfigManager.getAppID());
    }

    public static String getDeviceId() {
        Context context = GlobalData.getContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers get "" rather than null when there is no context or no id.
        return id == null ? "" : id;
    }

    public static String getKanasId() {
        return GlobalData.getPropertieByKey("kanas_device_id", "");
    }

    public static String getGlobalId() {
        return GlobalData.getPropertieByKey("allin_gid", "");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSDKVersion() {
        return Code.VERSION;
    }

    public static String getPackageName() {
        return GlobalData.getContext().getPackageName();
    }

    public static String getChannel() {
        return SdkCore.getChannel();
    }

    /**
     * {versionName, versionCode}; {"", "0"} when the package cannot be read.
     */
    public static String[] getPackageVersion() {
        try {
            Context context = GlobalData.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the int field turned to text; a null versionName becomes "", so index
            // 0 is never null.
            return new String[]{info.versionName == null ? "" : info.versionName, String.valueOf(info.versionCode)};
        } catch (Exception e) {
            return new String[]{"", "0"};
        }
    }

    public static String getAppVersionName() {
        // Reads the whole package info on each call and keeps only the name.
        return getPackageVersion()[0];
    }
}
