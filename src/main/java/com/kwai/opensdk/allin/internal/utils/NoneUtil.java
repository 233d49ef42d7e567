package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;
import android.text.TextUtils;

public class NoneUtil {
    /**
     * An activity that exists and is not finishing.
     */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value);
    }
}
