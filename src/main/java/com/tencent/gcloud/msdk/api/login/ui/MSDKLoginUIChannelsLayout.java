package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;

/**
 * A button for each login channel: all of them when there are four or fewer, else the first
 * three and "more". A channel button starts that channel's login; every button tells the
 * listener.
 */
public class MSDKLoginUIChannelsLayout implements View.OnClickListener {
    private static final int MSDK_LOGIN_UI_MAX_CHANNELS = 4;
    private View mChannelsLayout;
    private OnClickListener listener;

    public MSDKLoginUIChannelsLayout(Activity activity, ViewStub channelsViewStub, String channelsString) {
        channelsViewStub.setLayoutResource(R.layout.layout_msdk_channels);
        mChannelsLayout = channelsViewStub.inflate();
        LinearLayout container = mChannelsLayout.findViewById(R.id.msdk_login_ui_channels_container);
        String[] channels = channelsString == null || channelsString.isEmpty() ? new String[0] : channelsString.split(",");
        int shown = channels.length > MSDK_LOGIN_UI_MAX_CHANNELS ? MSDK_LOGIN_UI_MAX_CHANNELS - 1 : channels.length;
        for (int i = 0; i < shown; i++) {
            addButton(activity, container, channels[i], channels[i]);
        }
        if (shown < channels.length) {
            addButton(activity, container, "more", activity.getString(R.string.more_channels));
        }
    }

    private void addButton(Activity activity, LinearLayout container, String channel, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTag(channel);
        button.setOnClickListener(this);
        container.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onClick(View v) {
        String channel = (String) v.getTag();
        if (!"more".equals(channel)) {
            String scope = "";
            if ("Facebook".equals(channel)) {
                scope = "public_profile";
            } else if ("WeChat".equals(channel)) {
                scope = "scope_what_you_want";
            }
            MSDKPlatform.Login.login(channel, scope, "", "");
        }
        if (listener != null) {
            listener.onChannelButtonClicked(channel);
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        if (mChannelsLayout != null) {
            mChannelsLayout.setVisibility(visibility);
        }
    }

    public void destroyView() {
        mChannelsLayout = null;
    }

    public interface OnClickListener {
        void onChannelButtonClicked(String channel);
    }
}
