package com.kwai.opensdk.social;

import android.app.Activity;
import android.content.Intent;

import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.share.HandlerRouteActivity;
import com.kwai.opensdk.social.cmd.ShareMessageToKwai;
import com.kwai.opensdk.social.model.base.BaseResp;
import com.kwai.opensdk.social.model.media.KwaiWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends social requests to the Kwai app; its answer comes back to HandlerRouteActivity with
 * "kwai_social_resp" and goes to the registered listeners.
 */
public class KwaiOpenSocialAPI {
    public static final String ACTION_SOCIAL = "com.kwai.opensdk.action.SOCIAL";
    private static final KwaiOpenSocialAPI sInstance = new KwaiOpenSocialAPI();
    private final List<IKwaiOpenSocialListerer> listeners = new ArrayList<>();
    private String appId;

    public static KwaiOpenSocialAPI getInstance() {
        return sInstance;
    }

    public void init(Activity activity, String appId) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("app id is empty");
        }
        this.appId = appId;
    }

    public synchronized void registerKwaiOpenSocialListerer(IKwaiOpenSocialListerer listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterKwaiOpenSocialListerer(IKwaiOpenSocialListerer listener) {
        listeners.remove(listener);
    }

    public void sendReq(ShareMessageToKwai.Req req, Activity activity) {
        Intent intent = new Intent(ACTION_SOCIAL).setPackage(AppUtils.KWAI_PACKAGE)
                .putExtra("kwai_social_cmd", "share_message")
                .putExtra("app_id", appId)
                .putExtra("open_id", req.openId)
                .putExtra("target_open_id", req.targetOpendId)
                .putExtra("title", req.message.title)
                .putExtra("description", req.message.description)
                .putExtra("thumb", req.message.thumbData)
                .putExtra("callbackActivity", HandlerRouteActivity.class.getName())
                .putExtra("callbackPackage", activity.getPackageName());
        if (req.message.mediaObject instanceof KwaiWebpageObject) {
            intent.putExtra("webpage_url", ((KwaiWebpageObject) req.message.mediaObject).webpageUrl);
        }
        activity.startActivity(intent);
    }

    /**
     * Hands a social answer (extras kwai_social_resp, errorCode, errorMsg) to the listeners;
     * false when the intent is no social answer.
     */
    public boolean handleIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("kwai_social_resp", false)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errorCode = intent.getIntExtra("errorCode", 0);
        resp.errorMsg = intent.getStringExtra("errorMsg");
        List<IKwaiOpenSocialListerer> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (IKwaiOpenSocialListerer listener : current) {
            listener.onResult(resp);
        }
        return true;
    }
}
