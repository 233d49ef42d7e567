package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A login screen shown by LiveService over the activity. Closing it hands its result
 * (request code, result code, data) to the view under it.
 */
public abstract class BaseLoginView {
    private final Activity activity;
    protected int extraCode;
    protected boolean active = true;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData;

    public BaseLoginView(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public abstract View getView();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Hook for a view that reads its intent.
     */
    public void handleIntent(Intent intent) {
    }

    /**
     * Hook for a view that reads its arguments.
     */
    public void parseArguments(Intent intent) {
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Told the result of the view above this one when that view closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void deliverResult(BaseLoginView closed) {
        onActivityResult(closed.requestCode, closed.resultCode, closed.resultData);
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void close() {
        onFinish();
    }

    /**
     * Takes the view off the screen once.
     */
    public void onFinish() {
        if (!active) {
            return;
        }
        active = false;
        LiveService service = LiveService.getInstance();
        if (service != null) {
            service.remove(this);
        }
    }

    public void destroy() {
        active = false;
    }
}
