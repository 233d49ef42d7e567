package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;

/**
 * Looks the login screens' strings up by name.
 */
public class ResourceUtil {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
