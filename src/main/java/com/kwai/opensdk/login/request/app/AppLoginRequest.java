package com.kwai.opensdk.login.request.app;

import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;

/**
 * What the Kwai app is asked for when it authorizes a login: the app id, the scopes, the kind of
 * answer, and where to send it (the caller's KwaiHandlerActivity) under command "kwai.login".
 * extra travels back in the answer unchanged.
 */
public class AppLoginRequest {
    private final String scope;
    private final String signature;
    private final String responseType;
    private final String extra;
    private String packageName;

    public AppLoginRequest(String scope, String signature, String responseType, String extra) {
        this.scope = scope;
        this.signature = signature;
        this.responseType = responseType;
        this.extra = extra;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void fillBundle(Bundle bundle) {
        bundle.putString("kwai_command", "kwai.login");
        bundle.putString("kwai_request_app_id", KwaiAPIFactory.getAppId());
        bundle.putString("kwai_request_scope", scope);
        bundle.putString("kwai_request_signature", signature);
        bundle.putString("kwai_request_response_type", responseType);
        bundle.putString("kwai_request_game_params", extra);
        bundle.putString("kwai_request_package_name", packageName);
        bundle.putString("kwai_request_callback_activity", packageName + ".kwai.KwaiHandlerActivity");
    }
}
