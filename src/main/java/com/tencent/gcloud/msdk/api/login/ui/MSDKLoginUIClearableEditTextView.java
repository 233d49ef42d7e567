package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The account field of the login forms; a long press clears it.
 */
public class MSDKLoginUIClearableEditTextView extends MSDKLoginUIEditTextView {
    public MSDKLoginUIClearableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setText("");
                return true;
            }
        });
    }
}
