/*
 * Stand-in for the QQ SDK (a sign-in service that cannot be had here). login asks the QQ app,
 * with request code 11101, for a login of the given scope; onActivityResultData reads the QQ
 * app's answer (extra "key_response", a JSON object) into the listener, or a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private final String appId;
    private String openId = "";

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * null without an app id, as the QQ SDK answers.
     */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
    }

    public String getOpenId() {
        return openId;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN")
                .setPackage("com.tencent.mobileqq")
                .putExtra("client_id", appId)
                .putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(-1, "QQ app not found");
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (Exception e) {
            listener.onError(-4, "bad QQ response: " + e.getMessage());
        }
        return true;
    }

    public void logout(Context context) {
        openId = "";
    }

    public void releaseResource() {
        logout(null);
    }
}
