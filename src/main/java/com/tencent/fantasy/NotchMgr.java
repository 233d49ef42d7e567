package com.tencent.fantasy;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The height of the screen's notch, read from the window's display cutout.
 */
public class NotchMgr {
    private final Activity mActivity;

    public NotchMgr(Activity activity) {
        mActivity = activity;
    }

    /**
     * The cutout's top inset in pixels; 0 without a cutout or before API 28.
     */
    public int getNotchSize() {
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
