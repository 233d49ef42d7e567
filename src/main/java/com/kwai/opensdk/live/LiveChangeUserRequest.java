package com.kwai.opensdk.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.opensdk.common.ApiRequest;

/**
 * Tells the Kwai app that the live stream now belongs to another game user; the intent carries
 * extra_game_id and extra_game_token.
 */
public class LiveChangeUserRequest extends ApiRequest {
    private final Intent intent;

    public LiveChangeUserRequest(Activity activity, Intent intent) {
        this.intent = intent;
        setPackageName(activity.getPackageName());
    }

    @Override
    public boolean isAppLogin() {
        return true;
    }

    @Override
    public boolean execute(Activity activity) {
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("kwai://live/changeuser"));
        intent.putExtra("kwai_command", "kwai.live.changeuser");
        intent.putExtra("kwai_request_package_name", packageName);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public void notifyAppUnavailable() {
    }
}
