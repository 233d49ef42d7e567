/*
 * Keeps one lazily created, centred, short Toast with a custom text view and reuses it for every
 * message. A new message replaces the text on screen instead of stacking toasts. cancelToast drops
 * the Toast, so the next message builds a new one.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gcloud.msdk.core.R;

public class MSDKLoginUIToast {
	private static MSDKLoginUIToast instance;
	private Toast mToast;
    private TextView mTvToast;

	public static MSDKLoginUIToast getInstance() {
		if (null == instance) {
			instance = new MSDKLoginUIToast();
		}
        return instance;
    }
	
	public void showToast(Context context, String msg) {
		// The Toast is built only on the first call, or the first call after cancelToast, using
		// that call's context. Later calls reuse it and ignore their own context.
		if (null == mToast) {
			mToast = new Toast(context);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setDuration(Toast.LENGTH_SHORT);

            View v = LayoutInflater.from(context).inflate(R.layout.msdk_login_ui_toast, null);
            mTvToast = v.findViewById(R.id.msdk_login_ui_toast_textview);
            mToast.setView(v);
        }

        mTvToast.setText(msg);
		mToast.show();
    }

	public void showToast(Context context, int stringId) {
        // Resolves the resource id with the given context, then calls the String version.
        showToast(context, context.getString(stringId));
    }

	public void cancelToast() {
		if(mToast != null){
            mToast.cancel();
            mToast = null;
            mTvToast = null;
        }	
    }
}
