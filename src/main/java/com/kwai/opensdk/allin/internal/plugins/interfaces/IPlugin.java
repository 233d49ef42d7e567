package com.kwai.opensdk.allin.internal.plugins.interfaces;

import android.app.Application;

/**
 * A plugin registered from the plugin list, told when the application is set up and when the SDK
 * is initialised with the main activity.
 */
public interface IPlugin {
    void onAppCreate(Application application);

    void onInitWithActivity();
}
