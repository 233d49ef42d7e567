/*
 * Checks one permission against GlobalData's context and asks for several at once from an
 * activity, with a request code that tells the result handler which PermissionType asked.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.kwai.opensdk.allin.internal.GlobalData;

public class PermissionUtil {
    /**
     * Why permissions are asked for; the request code is 1000 plus the ordinal.
     */
    public enum PermissionType {
        INIT_PERMISSION, READ_WRITE_EXTERNAL_STORAGE
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(GlobalData.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionType type) {
        // INIT_PERMISSION gives code 1000 and READ_WRITE_EXTERNAL_STORAGE 1001; reordering the
        // enum changes these codes.
        ActivityCompat.requestPermissions(activity, permissions, 1000 + type.ordinal());
    }
}
