package com.tencent.fantasy;

import java.util.List;

/**
 * Answer to MainActivity.requestRunTimePermission.
 */
public interface PermissionListener {
    void onSucceed();

    void onDenied(List<String> deniedPermission);

    void onGranted(List<String> grantedPermission);
}
