/*
 * Stand-in for MSDK core's GCloud lifecycle observer (MSDK core cannot be had here): the game
 * activity's onCreate initialises MSDK with it, and its results and end go to the QQ handlers.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.initialize(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQLifeCycleObserver.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        QQLifeCycleObserver.onDestroy();
    }
}
