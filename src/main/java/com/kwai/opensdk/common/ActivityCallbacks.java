/*
 * A single shared instance whose callbacks write verbose lines through Logger when an activity is
 * created, resumed or destroyed; the other four lifecycle callbacks are empty, so registering it
 * changes nothing about how activities behave.
 */
package com.kwai.opensdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.opensdk.common.util.Logger;

/**
 * Registered by the Kwai SDK on the application: logs the activities the SDK runs over.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final ActivityCallbacks sInstance = new ActivityCallbacks();

    public static ActivityCallbacks getInstance() {
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The line names the activity through its toString.
        Logger.verbose("ActivityCallbacks", "created " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.verbose("ActivityCallbacks", "resumed " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.verbose("ActivityCallbacks", "destroyed " + activity);
    }
}
