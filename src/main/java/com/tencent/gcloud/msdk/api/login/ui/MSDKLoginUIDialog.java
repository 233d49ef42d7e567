package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The dialog that holds the login screen in UE4 mode; hide() keeps it, show() brings it back.
 */
public class MSDKLoginUIDialog extends Dialog {
    public MSDKLoginUIDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Shown and not hidden.
     */
    public boolean isVisible() {
        return isShowing() && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }
}
