/*
 * Reports the device's model name as Build.MODEL gives it.
 */
package com.kwai.opensdk.common.util;

import android.os.Build;

public class DeviceUtils {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
