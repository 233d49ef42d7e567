/*
 * Process-wide static store shared by the SDK: application context, main-thread handler, init and
 * logger listeners, two listener lists and developer properties. SdkCore fills the context and
 * handler during application setup, and init stores the main activity and init listener, so those
 * getters return null before init. The properties are loaded on first use from a properties file
 * in the app and then cached for the process; values from setProperties and setupConfig are merged
 * into that same object.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllinLoggerWrapper;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.fusion.ActivityLifeCycleListener;
import com.kwai.opensdk.allin.internal.fusion.IApplicationListener;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;
import com.kwai.opensdk.allin.internal.utils.AllInSdkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GlobalData {
    /**
     * Held weakly so the SDK does not keep the activity alive; getMainActivity returns null once
     * it is collected.
     */
    private static WeakReference<Activity> weakMainActivity;
    private static Application sContext;
    private static AllInInitListener sAllInSdkListener;
    private static Handler sMainThreadHanlder;
    private static Properties sProperties;
    private static List<ActivityLifeCycleListener> sActivityLifeCycleListener = new ArrayList<ActivityLifeCycleListener>(
            5);
    private static List<IApplicationListener> sApplicationListeners = new ArrayList<IApplicationListener>(5);
    private static AllinLoggerWrapper sLoggerWrapper;

    /**
     * A null activity is ignored, so the previously stored main activity stays in place.
     */
    public static void initMain(Activity activity) {
        if (activity != null) {
            weakMainActivity = new WeakReference<>(activity);
        }
    }

    public static Application getContext() {
        return sContext;
    }

    public static void setContext(Application context) {
        sContext = context;
    }


    public static AllInInitListener getAllInSdkListener() {
        return sAllInSdkListener;
    }


    public static AllinLoggerWrapper getLoggerWrapper() {
        return sLoggerWrapper;
    }


    public static void setAllInSdkListener(AllInInitListener allInSdkListener) {
        sAllInSdkListener = allInSdkListener;
    }

    public static void setLoggerWrapper(AllinLoggerWrapper loggerWrapper) {
        sLoggerWrapper = loggerWrapper;
    }

    public static Handler getMainThreadHanlder() {
        return sMainThreadHanlder;
    }

    public static void setMainThreadHanlder(Handler mainThreadHanlder) {
        sMainThreadHanlder = mainThreadHanlder;
    }


    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        return sActivityLifeCycleListener;
    }


    /**
     * contains uses equals, so adding the same listener twice leaves one entry.
     */
    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        if (!sActivityLifeCycleListener.contains(listener)) {
            sActivityLifeCycleListener.add(listener);
        }
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        if (sActivityLifeCycleListener.contains(listener)) {
            sActivityLifeCycleListener.remove(listener);
        }
    }

    public static void addApplication(IApplicationListener applicationListener) {
        if (!sApplicationListeners.contains(applicationListener)) {
            sApplicationListeners.add(applicationListener);
        }
    }


    public static void removeApplication(IApplicationListener applicationListener) {
        if (sApplicationListeners.contains(applicationListener)) {
            sApplicationListeners.remove(applicationListener);
        }
    }

    public static List<IApplicationListener> getApplications() {
        return sApplicationListeners;
    }

    /**
     * Clears only the application listeners; activity lifecycle listeners are kept. SdkCore calls
     * this first in application setup, before the context is stored.
     */
    public static void clean() {
        sApplicationListeners.clear();
    }

    /**
     * Loads on the first call using the context stored at that moment. Entries whose value is an
     * empty string are dropped and logged, so lookups of those keys fall back to their defaults.
     * If loading yields null, an empty Properties is cached and the file is not read again;
     * likewise, calling setProperties first creates the object and prevents the file from ever
     * being loaded.
     */
    public static Properties getProperties() {
        if (sProperties == null) {
            sProperties = AllInSdkUtil.getProperties(GlobalData.getContext(), "allin_developer_config.properties");
            if (sProperties != null) {
                Iterator<Map.Entry<Object, Object>> entries = sProperties.entrySet().iterator();
                // 删除空值属性
                while (entries.hasNext()) {
                    Map.Entry<Object, Object> pros = entries.next();
                    if (pros.getValue() instanceof String
                            && TextUtils.isEmpty((String) pros.getValue())) {
                        entries.remove();
                        Flog.d("properties", pros.getKey() + "=" + pros.getValue());
                    }
                }
            }
        }
        if (sProperties == null) {
            sProperties = new Properties();
        }
        return sProperties;
    }

    /**
     * Only non-empty results are trimmed: " portrait " becomes "portrait", while null or "" is
     * returned as it is. The default passes through the same trimming when the key is missing.
     */
    public static String getPropertieByKey(final String key, final String def) {
        String result = GlobalData.getProperties().getProperty(key, def);
        return TextUtils.isEmpty(result) ? result : result.trim();
    }

    /**
     * Falls back to "landscape" when allin_app_orientation is absent or was empty in the file.
     */
    public static String getScreen() {
        return getPropertieByKey(
                "allin_app_orientation",
                "landscape");
    }

    public static Activity getMainActivity() {
        return weakMainActivity == null ? null : weakMainActivity.get();
    }

    /**
     * Merges into the existing properties, replacing values of equal keys; keys and values must be
     * non-null because Properties rejects nulls.
     */
    public static void setProperties(Map<String, String> config) {
        if (sProperties == null) {
            sProperties = new Properties();
        }
        sProperties.putAll(config);
    }

    public static String getMetaDataByKey(String key) {
        return AllInSdkUtil.getMetaDataByKey(key);
    }

    /**
     * Same source as SdkCore.getAccount: the account cached in UserPlugin.
     */
    public static AccountModel getAccount() {
        return UserPlugin.getInstance().getAccountModel();
    }
}
