package com.kwai.opensdk.common;

import android.app.Activity;

/**
 * A request the Kwai SDK sends, to the Kwai app or to its own views.
 */
public abstract class ApiRequest {
    protected String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public abstract boolean isAppLogin();

    public abstract boolean execute(Activity activity);

    public abstract void notifyAppUnavailable();

    /**
     * Ends a request that could not be sent because the Kwai app cannot take it.
     */
    public void onFinish() {
        notifyAppUnavailable();
    }
}
