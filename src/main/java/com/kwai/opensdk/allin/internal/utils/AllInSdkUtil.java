/*
 * Two lookups of settings the app supplies, one from a properties file in the assets and one from
 * the manifest meta-data; both log and return null instead of throwing when the value cannot be
 * read.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;

import java.io.InputStream;
import java.util.Properties;

public class AllInSdkUtil {
    /**
     * Loads a properties file from the app's assets; null when it cannot be read.
     */
    public static Properties getProperties(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (Exception e) {
            Flog.e("AllInSdkUtil", "no " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * A value of the application's meta-data as a string, or null.
     */
    public static String getMetaDataByKey(String key) {
        // If GlobalData holds no context, the NullPointerException is caught below and the result
        // is null.
        Context context = GlobalData.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf keeps meta-data that is not a string, such as an integer 5, as the
            // text "5".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Flog.e("AllInSdkUtil", "meta-data " + key + ": " + e.getMessage());
            return null;
        }
    }
}
