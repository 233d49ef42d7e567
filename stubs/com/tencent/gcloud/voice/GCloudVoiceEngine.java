/*
 * Stand-in for the GCloud voice engine (a native service that cannot be had here): init keeps the
 * context and activity and answers 0, as the engine does on success.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();
    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return sInstance;
    }

    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }

    public Activity getActivity() {
        return activity;
    }
}
