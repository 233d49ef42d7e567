/*
 * Inflates the switch-account view from a ViewStub and handles its two buttons. Each button
 * notifies the OnClickListener and then calls MSDKPlatform.Login.switchUser. The original-account
 * button passes false and reports the outcome through IT.onPluginRetCallback, while the switch
 * button passes true and shows a success or failure toast. destroyView detaches the click
 * listeners and nulls the views. After that isVisible reports false, but setVisibility needs the
 * layout to still be there.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKLoginUISwitchAccountLayout implements View.OnClickListener {

    /** activity */
    private final Activity mActivity;
    /** view stub */
    private ViewStub mSwitchAccountViewStub;
    /** switch account layout */
    private ViewGroup mSwitchAccountLayout;
    /** original account button */
    private Button mOriginalAccountBtn;
    /** switch account button */
    private Button mSwitchAccountBtn;
    /** ui listener */
    private OnClickListener listener;

    /**
     * constructor
     */
    public MSDKLoginUISwitchAccountLayout(final Activity activity, ViewStub viewStub) {
        this.mActivity = activity;
        this.mSwitchAccountViewStub = viewStub;
        mSwitchAccountViewStub.setLayoutResource(R.layout.layout_msdk_switch_account);
        mSwitchAccountLayout = (ViewGroup) mSwitchAccountViewStub.inflate();
        mOriginalAccountBtn = mSwitchAccountLayout.findViewById(R.id.msdk_login_ui_original_account_btn);
        mOriginalAccountBtn.setOnClickListener(this);
        mSwitchAccountBtn = mSwitchAccountLayout.findViewById(R.id.msdk_login_ui_switch_account_btn);
        mSwitchAccountBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int btnId = v.getId();
        // The id is created before the button is identified. Only the original-account branch uses
        // it, to tag its callback.
        final String sequenceId = IT.createSequenceId();
        if (R.id.msdk_login_ui_original_account_btn == btnId) {
            MSDKLog.d("Original Account Button Clicked.");
            // listener callback
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUISwitchAccountLayout.OnClickListener if you want to handle the click event");
                return;
            }
            listener.onOriginalAccountButtonClicked();

            // On success, the result returned by MSDKLogin.getLoginRet has its methodNameID
            // overwritten before it is reported. On failure, a new MSDKLoginRet carries the error
            // text. Both use the same callback id and this click's sequence id.
            boolean switchRet = MSDKPlatform.Login.switchUser(false, "");
            if (switchRet) {
                final MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
                loginRet.methodNameID = 123;
                IT.onPluginRetCallback(101, loginRet, sequenceId);
            } else {
                IT.onPluginRetCallback(101, new MSDKLoginRet(112, 1000, 1000, "switch user failed."), sequenceId);
            }
        } else if (R.id.msdk_login_ui_switch_account_btn == btnId) {
            MSDKLog.d("Switch Account Button Clicked.");
            // listener callback
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUISwitchAccountLayout.OnClickListener if you want to handle the click event");
                return;
            }
            listener.onSwitchAccountButtonClicked();

            // This branch gives feedback only through a toast; nothing is sent to
            // IT.onPluginRetCallback.
            boolean switchRet = MSDKPlatform.Login.switchUser(true, "");
            if (switchRet) {
                String tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "switch_user_success"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
            } else {
                String tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "switch_user_failed"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
            }
        }
    }

    public void destroyView(){
        MSDKLog.d("MSDKLoginUISwitchAccountLayout destroyed.");
        // Listeners are removed before the buttons are dropped, so no later click reaches onClick.
        // The null checks let destroyView run more than once.
        if(mSwitchAccountBtn != null){
            mSwitchAccountBtn.setOnClickListener(null);
            mSwitchAccountBtn = null;
        }

        if(mOriginalAccountBtn != null){
            mOriginalAccountBtn.setOnClickListener(null);
            mOriginalAccountBtn = null;
        }

        if(mSwitchAccountLayout != null){
            mSwitchAccountLayout = null;
        }

        if(mSwitchAccountViewStub != null){
            mSwitchAccountViewStub = null;
        }
    }

    /**
     * Must come before destroyView, because it reads the layout that destroyView nulls.
     */
    public void setVisibility(int visibility) {
        mSwitchAccountLayout.setVisibility(visibility);
    }	

    /**
     * set listener
     * @param listener
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false after destroyView. Otherwise it returns true only for View.VISIBLE, because
     * INVISIBLE and GONE are the other two visibility values.
     */
    public boolean isVisible() {
        if(mSwitchAccountLayout == null){
            return false;
        }

        return mSwitchAccountLayout.getVisibility() != View.INVISIBLE && mSwitchAccountLayout.getVisibility() != View.GONE;
    }

    public interface OnClickListener {
        /** switch account button click event */
        void onSwitchAccountButtonClicked();
        /** original account button click event */
        void onOriginalAccountButtonClicked();
    }
}
