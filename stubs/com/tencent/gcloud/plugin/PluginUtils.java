/*
 * Stand-in for the GCloud plug-in framework's native loader (GCloud and its native libraries
 * cannot be had here): it loads the named library when the device has it and logs the ones it
 * does not, so the game starts without them.
 */
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("PluginUtils", "native library " + name + " not on this device");
        }
    }
}
