/*
 * Stand-in for MSDK's log (MSDK core cannot be had here): lines go to android.util.Log as "MSDK".
 */
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class MSDKLog {
    public static void d(String msg) {
        Log.d("MSDK", "" + msg);
    }

    public static void e(String msg) {
        Log.e("MSDK", "" + msg);
    }
}
