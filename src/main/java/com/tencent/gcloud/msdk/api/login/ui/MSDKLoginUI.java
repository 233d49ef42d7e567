/*
 * Shows and runs an in-app login overlay. openLoginUI builds a container view, either adding it to
 * the activity's content view or hosting it in a full-screen dialog, chosen by isUE4Engine. It
 * then starts auto-login behind a progress indicator when a stored login result has an openID, and
 * otherwise shows the mobile/email and channel panels. Sub-panels are built lazily from view stubs
 * and report clicks back through the listener interfaces implemented here; most of those handlers
 * only show the progress indicator. Results come back through checkHandleInUI and
 * checkHandleAccountRetInUI, which hide the indicator, show toasts, rebuild or tear down the
 * views, and return whether the UI handled the result. isLoginUIOpen is set by initLoginUIView and
 * cleared by destroyLoginUIView, and it gates both handlers.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKLoginUI
        implements View.OnClickListener, MSDKLoginUIMobileEmailLayout.OnClickListener, MSDKLoginUIForgetPasswordLayout.OnClickListener, MSDKLoginUIRegisterLayout.OnClickListener, MSDKLoginUIChannelsLayout.OnClickListener, MSDKLoginUISwitchAccountLayout.OnClickListener, MSDKLoginUIMoreChannelsListLayout.OnClickListener, Application.ActivityLifecycleCallbacks {

    /**
     * Only stores the reference. initLoginUIView overwrites it with MSDKPlatform.getActivityCur(),
     * and destroyLoginUIView sets it back to null.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void openLoginUI(String seqId, MSDKLoginParams params) {
        MSDKLog.d("[ " + seqId + "] MSDKLoginUI - loginUI invoked");
        // The seqId is kept so that later callbacks, such as close, activity destroy and wake-up
        // success, report under the id of the last openLoginUI call.
        this.mSeqId = seqId;

        int countDownTime = 0;
        // Options are read only from a non-null, non-empty extraJson. Otherwise countDownTime
        // stays 0 and isUE4Engine keeps its previous value, which starts as false, because this is
        // the only place it is assigned.
        if ((params != null) && (params.extraJson.length() > 0)) {
            countDownTime = IT.getJsonInt(params.extraJson, "countDownTime");
            this.isUE4Engine = IT.getJsonBoolean(params.extraJson, "isUE4Engine");
        }
        // Clamps the countdown to at least the default. For example, 0 or 30 becomes 60, while 90
        // stays 90. The register and forgot-password panels receive this value when they are first
        // built.
        this.mCountDownTime = (countDownTime > MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME ? countDownTime : MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME);

        // A container that still exists is reused, so calling this while the UI is open does not
        // inflate a second overlay.
        if (this.mLoginUIContainerLayout == null) {
            initLoginUIView();
        }

        // A non-empty openID in the platform's stored login result selects auto-login. The input
        // panels are hidden, and only the progress text shows until the result arrives in
        // checkHandleInUI.
        if (IT.isNonEmpty(MSDKPlatform.Login.getLoginRet().openID)) {
            MSDKLog.d("get login ret success, start auto login");

            this.mMobileEmailLayout.setVisibility(View.GONE);
            this.mChannelsLayout.setVisibility(View.GONE);
            setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
            MSDKPlatform.Login.autoLogin();
        } else {
            // Visibility is set explicitly here because a reused container may have been hidden,
            // for example by choosing "more" in onChannelButtonClicked.
            this.mLoginUIContainerLayout.setVisibility(View.VISIBLE);
            this.mMobileEmailLayout.setVisibility(View.VISIBLE);
            this.mChannelsLayout.setVisibility(View.VISIBLE);
            setProgressBarVisibilityWithText(View.GONE, "");
        }
    }

    /**
     * Returns true when the UI consumed the result. Some branches also rewrite ret.methodNameID on
     * the caller's object.
     */
    public boolean checkHandleInUI(MSDKLoginRet ret, String seqId) {
        MSDKLog.d("[ " + seqId + " ] recieve loginRet retCode: " + ret.retCode + " methodId: " + ret.methodNameID);
        // While the UI is closed, only results with id 119 pass through. All others return false
        // at once.
        if ((!this.isLoginUIOpen) && (ret.methodNameID != 119)) {
            return false;
        }

        boolean handled = false;

        if (this.mProgressBarLayout != null) {
            setProgressBarVisibilityWithText(View.GONE, "");
        }

        // Login and auto-login results, as logged. On success the UI closes and handled stays
        // false. On failure the UI is rebuilt, and handled becomes true only on the
        // non-switch-account path.
        if ((ret.methodNameID == 112) || (ret.methodNameID == 111)) {
            MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN");
            if (this.mProgressBarLayout != null) {
                this.mProgressBarLayout.setVisibility(View.GONE);
            }
            if (ret.retCode == 0) {
                MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - SUCCESS");
                // Mutates the passed-in result, so the caller sees 123 instead of the original
                // login id.
                ret.methodNameID = 123;
                destroyLoginUIView();
            } else {
                MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - FAILED");
                // A failure while the switch-account panel is visible is logged as a failed
                // switch. The panel is destroyed and nulled first, so destroyLoginUIView finds it
                // null and skips it. The rebuilt UI then shows the normal panels, and no toast is
                // shown.
                if ((this.mSwitchAccountLayout != null) && (this.mSwitchAccountLayout.isVisible())) {
                    MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - Switch failed - open LoginUI");
                    this.mSwitchAccountLayout.destroyView();
                    this.mSwitchAccountLayout = null;
                    destroyLoginUIView();
                    initLoginUIView();
                } else {
                    // Logs out of the failed channel before the rebuilt UI is shown. The result is
                    // then consumed here with a toast.
                    MSDKPlatform.Login.logout(ret.channel, "", false);
                    destroyLoginUIView();
                    initLoginUIView();
                    // A retCode of 9999 shows thirdMsg, and every other failure code shows retMsg.
                    if (ret.retCode == 9999) {
                        MSDKLoginUIToast.getInstance().showToast(this.mActivity, ret.thirdMsg);
                    } else {
                        MSDKLoginUIToast.getInstance().showToast(this.mActivity, ret.retMsg);
                    }
                    handled = true;
                }
            }
        } else if (ret.methodNameID == 123) {
            destroyLoginUIView();
        } else if (ret.methodNameID == 117) {
            handled = true;
        } else if (ret.methodNameID == 119) {
            MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_WAKEUP");
            switch (ret.retCode) {
                case 0:
                    MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_WAKEUP - SUCCESS");
                    // The id is rewritten to 123 and forwarded at once through
                    // IT.onPluginRetCallback(101, ...) with mSeqId. The UI is left as it is.
                    ret.methodNameID = 123;
                    IT.onPluginRetCallback(101, ret, this.mSeqId);
                    handled = ret.extraJson.length() <= 0;
                    break;
                case 1012:
                    MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_WAKEUP - " + "NEED_LOGIN");
                    // Logged as needing login. The UI is torn down and rebuilt to show the normal
                    // login panels.
                    destroyLoginUIView();
                    initLoginUIView();
                    handled = ret.extraJson.length() <= 0;
                    break;
                case 1011:
                    MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_WAKEUP - " + "LOGIN_URL_USER_LOGIN");
                    // After destroyLoginUIView the container is always null, so the UI is rebuilt
                    // with only the auto-login progress text visible.
                    destroyLoginUIView();
                    if (this.mLoginUIContainerLayout == null) {
                        initLoginUIView();
                        this.mMobileEmailLayout.setVisibility(View.GONE);
                        this.mChannelsLayout.setVisibility(View.GONE);
                        if (this.mProgressBarLayout == null) {
                            this.mProgressBarLayout = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
                            this.mProgressBarTextView = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
                            setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
                        }
                        setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
                    }
                    break;
                case 1013:
                    MSDKLog.d("[" + seqId + "] " + "checkHandleInUI" + " methodID is MSDK_METHOD_WAKEUP - " + "NEED_SELECT_ACCOUNT");
                    // The UI is rebuilt first so that initSwitchAccountView has a container to
                    // find the switch-account stub in.
                    destroyLoginUIView();
                    initLoginUIView();
                    initSwitchAccountView();
                    handled = ret.extraJson.length() <= 0;
            }
        }

        return handled;
    }

    /**
     * Hides the close and back buttons and both main panels, which leaves the switch-account panel
     * as the only thing to act on. That panel is created from its stub on first use, and only if a
     * container exists; otherwise nothing is shown.
     */
    private void initSwitchAccountView() {
        MSDKLog.d("initSwitchAccountView invoked");

        if (this.mLoginUICloseButton != null) {
            this.mLoginUICloseButton.setVisibility(View.GONE);
        }

        if (this.mLoginUIBackButton != null) {
            this.mLoginUIBackButton.setVisibility(View.GONE);
        }

        if (this.mMobileEmailLayout != null) {
            this.mMobileEmailLayout.setVisibility(View.GONE);
        }
        if (this.mChannelsLayout != null) {
            this.mChannelsLayout.setVisibility(View.GONE);
        }

        if (this.mSwitchAccountLayout == null) {
            if (this.mLoginUIContainerLayout != null) {
                ViewStub stub = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_switch_account_viewstub);
                this.mSwitchAccountLayout = new MSDKLoginUISwitchAccountLayout(this.mActivity, stub);
                this.mSwitchAccountLayout.setListener(this);

                this.mSwitchAccountLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.mSwitchAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only while the UI is closed. Once open, every method id returns true,
     * including ids not matched below.
     */
    public boolean checkHandleAccountRetInUI(MSDKRet ret, String seqId) {
        MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI invoked");

        if (!this.isLoginUIOpen) {
            return false;
        }

        // The progress indicator is hidden for every account result before it is inspected.
        setProgressBarVisibilityWithText(View.GONE, "");

        int methodId = ret.methodNameID;
        // Id 1311 is logged as the verification-code result. A failure toasts thirdMsg, and a
        // success toasts retMsg.
        if (methodId == 1311) {
            MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE");
            if (ret.retCode != 0) {
                MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - FAILED");
                MSDKLoginUIToast.getInstance().showToast(this.mActivity, ret.thirdMsg);
            } else {
                MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - SUCCESS");
                MSDKLoginUIToast.getInstance().showToast(this.mActivity, ret.retMsg);
            }
            return true;
        }
        // Id 1312 is logged as the password-reset result. A success clears and hides the
        // forgot-password form and restores the main screen, its buttons and title. Each view is
        // null-checked, because this can run before those views were built.
        if (methodId == 1312) {
            if (ret.retCode == 0) {
                MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - SUCCESS");

                if (this.mForgetPasswordLayout != null) {
                    this.mForgetPasswordLayout.clearAllEditTextContents();
                    this.mForgetPasswordLayout.setVisibility(View.GONE);
                }
                if (this.mMobileEmailLayout != null) {
                    this.mMobileEmailLayout.setVisibility(View.VISIBLE);
                }
                if (this.mChannelsLayout != null) {
                    this.mChannelsLayout.setVisibility(View.VISIBLE);
                }
                if (this.mLoginUIBackButton != null) {
                    this.mLoginUIBackButton.setVisibility(View.VISIBLE);
                }
                if (this.mLoginUICloseButton != null) {
                    this.mLoginUICloseButton.setVisibility(View.VISIBLE);
                }
                if (this.mLoginUITitle != null) {
                    this.mLoginUITitle.setText(R.string.login_tencent_game_passport);
                }
                // The toast text is looked up by resource name through ResourceUtil, not by a
                // generated R id.
                int stringId = ResourceUtil.getStringId(this.mActivity, "reset_password_success");
                String message = this.mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(this.mActivity, message);
            } else {
                MSDKLog.d("[" + seqId + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - FAILED");

                int stringId = ResourceUtil.getStringId(this.mActivity, "reset_password_failed");
                String message = this.mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(this.mActivity, message);
            }
            return true;
        }
        return true;
    }

    /**
     * Builds the whole overlay. The fields it sets are the ones destroyLoginUIView clears, so the
     * two must stay paired.
     */
    private void initLoginUIView() {
        MSDKLog.d("initLoginUIView invoked");
        LayoutInflater inflater;
        // Always uses the platform's current activity, which replaces anything passed to
        // setActivity.
        setActivity(MSDKPlatform.getActivityCur());
        // Set before any view exists, so the result handlers treat the UI as open from this point.
        this.isLoginUIOpen = true;
        //监听界面销毁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // This registration is what lets the pause, resume and destroy callbacks below reach
            // this UI while it is open. The method only exists from API 14. destroyLoginUIView
            // removes it.
            this.mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        // When isUE4Engine is false, the container goes into the decor view's
        // android.R.id.content. That parent is cached in mParentLayout until teardown.
        if (!this.isUE4Engine) {
            MSDKLog.d("initLoginUIView - Unity implementation");
            inflater = LayoutInflater.from(this.mActivity);
            if (this.mParentLayout == null) {
                this.mParentLayout = this.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } else {
            MSDKLog.d("initLoginUIView - UE4 implementation");
            // When isUE4Engine is true, no parent layout is used; the inflater comes from the
            // system service, and a dialog hosts the container below.
            inflater = (LayoutInflater) this.mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        if (this.mLoginUIContainerLayout == null) {
            // Inflated with a null root and no attachment. It is attached afterward by addView or
            // setContentView.
            this.mLoginUIContainerLayout = ((ViewGroup) inflater.inflate(R.layout.msdk_login_ui_container, null, false));
        }

        // swallow clicks so they don't reach the views underneath
        this.mLoginUIContainerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        if (!this.isUE4Engine) {
            MSDKLog.d("initLoginUIView - Unity implementation");
            // mCurrentView records the container added to the parent, so destroyLoginUIView and
            // onCancelButtonClicked can remove or reshow it.
            this.mCurrentView = this.mLoginUIContainerLayout;
            this.mParentLayout.addView(this.mCurrentView);
        } else {
            MSDKLog.d("initLoginUIView - UE4 implementation");
            this.mLoginUIContainerDialog = new MSDKLoginUIDialog(this.mActivity, R.style.DialogTransparentFullScreen);
            // The dialog is not cancelable, so the back key does not dismiss it; it only closes
            // through destroyLoginUIView.
            this.mLoginUIContainerDialog.setCancelable(false);
            this.mLoginUIContainerDialog.setContentView(this.mLoginUIContainerLayout);

            this.mLoginUIContainerDialog.show();
            // The dim amount is set after show(), so nothing behind the transparent full-screen
            // dialog is darkened.
            this.mLoginUIContainerDialog.getWindow().setDimAmount(0.0F);
        }
        this.mLoginUIContainerLayout.setVisibility(View.VISIBLE);

        // Close and back are both routed to this class's onClick, which tells them apart by view
        // id.
        this.mLoginUICloseButton = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_close);
        this.mLoginUICloseButton.setOnClickListener(this);

        this.mLoginUIBackButton = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_back);
        this.mLoginUIBackButton.setOnClickListener(this);

        this.mLoginUITitle = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_title);

        // The progress views are looked up only when mProgressBarLayout is null. After
        // destroyLoginUIView it is null, so a rebuilt container gets fresh references.
        if (this.mProgressBarLayout == null) {
            this.mProgressBarLayout = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
            this.mProgressBarTextView = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
        }
        setProgressBarVisibilityWithText(View.GONE, "");

        // After teardown the panels are null and are recreated from stubs in the new container.
        // Panels that survive are only made visible again.
        if (this.mMobileEmailLayout == null) {
            ViewStub mobileEmailStub = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_mobile_email_viewstub);
            this.mMobileEmailLayout = new MSDKLoginUIMobileEmailLayout(this.mActivity, mobileEmailStub);
            this.mMobileEmailLayout.setListener(this);

            this.mMobileEmailLayout.setVisibility(View.VISIBLE);
        } else {
            this.mMobileEmailLayout.setVisibility(View.VISIBLE);
        }

        if (this.mChannelsLayout == null) {
            ViewStub channelsStub = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_channels_viewstub);
            // The channels panel receives the channel list read from config when this object was
            // created.
            this.mChannelsLayout = new MSDKLoginUIChannelsLayout(this.mActivity, channelsStub, this.mChannelsList);
            this.mChannelsLayout.setListener(this);

            this.mChannelsLayout.setVisibility(View.VISIBLE);
        } else {
            this.mChannelsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down every view and clears the fields, so the next initLoginUIView inflates everything
     * again. Clearing isLoginUIOpen makes both result handlers return false until the UI is
     * reopened, except for id-119 results in checkHandleInUI.
     */
    private void destroyLoginUIView() {
        // The lifecycle callbacks are removed and the keyboard is hidden first, while mActivity is
        // still set. It is cleared further down.
        if (this.mActivity != null) {
            this.mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            InputMethodManager imm = (InputMethodManager) this.mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        if (!this.isUE4Engine) {
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            if (this.mParentLayout != null) {
                // Both the login container and any "more channels" list are detached from the
                // activity content.
                this.mParentLayout.removeView(this.mCurrentView);
                this.mParentLayout.removeView(this.mSecondView);
            }

            if (this.mCurrentView != null) {
                this.mCurrentView.removeAllViews();
            }

            if (this.mSecondView != null) {
                this.mSecondView.removeAllViews();
            }
        } else {
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            if (this.mLoginUIContainerDialog != null) {
                this.mLoginUIContainerDialog.dismiss();
            }
        }

        this.mLoginUITitle = null;
        this.mLoginUICloseButton = null;
        this.mLoginUIBackButton = null;
        this.mProgressBarLayout = null;

        // Each sub-panel gets destroyView and is then nulled. Panels never opened are skipped
        // because they are still null.
        if (this.mMobileEmailLayout != null) {
            this.mMobileEmailLayout.destroyView();
            this.mMobileEmailLayout = null;
        }

        if (this.mChannelsLayout != null) {
            this.mChannelsLayout.destroyView();
            this.mChannelsLayout = null;
        }

        if (this.mRegisterAccountLayout != null) {
            this.mRegisterAccountLayout.destroyView();
            this.mRegisterAccountLayout = null;
        }

        if (this.mForgetPasswordLayout != null) {
            this.mForgetPasswordLayout.destroyView();
            this.mForgetPasswordLayout = null;
        }

        if (this.mSwitchAccountLayout != null) {
            this.mSwitchAccountLayout.destroyView();
            this.mSwitchAccountLayout = null;
        }

        if (this.mMoreChannelsListLayout != null) {
            this.mMoreChannelsListLayout.destroyView();
            this.mMoreChannelsListLayout = null;
        }

        this.mLoginUIContainerLayout = null;
        // mActivity is cleared only after the panels are destroyed, because the unregister and
        // keyboard steps above needed it.
        this.mActivity = null;
        this.isLoginUIOpen = false;
        if (!this.isUE4Engine) {
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            this.mCurrentView = null;
            this.mParentLayout = null;
            this.mSecondView = null;
        } else {
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            this.mLoginUIContainerDialog = null;
        }
    }

    /**
     * Handles the container's own close and back buttons. The sub-panels report through the other
     * callbacks.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.msdk_login_ui_close) {
            MSDKLog.d("MSDKLoginUI - close button clicked");
            // The close result is sent with mSeqId before teardown; afterward, isLoginUIOpen is
            // false.
            IT.onPluginRetCallback(101, new MSDKLoginRet(123, 2, 2, "the login ui is closed by user."), this.mSeqId);

            destroyLoginUIView();
        } else if (id == R.id.msdk_login_ui_back) {
            MSDKLog.d("MSDKLoginUI - back button clicked");
            // Back hides whichever secondary form is open and returns to the main panels with the
            // default title. It assumes the main panels and header views exist, which holds while
            // the back button itself exists.
            if (this.mForgetPasswordLayout != null) {
                this.mForgetPasswordLayout.setVisibility(View.GONE);
            }

            if (this.mRegisterAccountLayout != null) {
                this.mRegisterAccountLayout.setVisibility(View.GONE);
            }

            this.mMobileEmailLayout.setVisibility(View.VISIBLE);
            this.mChannelsLayout.setVisibility(View.VISIBLE);

            this.mLoginUIBackButton.setVisibility(View.GONE);
            this.mLoginUICloseButton.setVisibility(View.VISIBLE);
            this.mLoginUITitle.setText(R.string.login_tencent_game_passport);
        }
    }

    /**
     * Takes literal text. Both progress helpers null-check their views, so they can be called
     * after teardown without effect.
     */
    private void setProgressBarVisibilityWithText(int visibility, String text) {
        if (this.mProgressBarLayout != null) {
            this.mProgressBarLayout.setVisibility(visibility);
        }
        if (this.mProgressBarTextView != null) {
            this.mProgressBarTextView.setText(text);
        }
    }

    /**
     * Same as the text variant, but it takes a string resource id.
     */
    private void setProgressBarVisibilityWithId(int visibility, int textId) {
        if (this.mProgressBarLayout != null) {
            this.mProgressBarLayout.setVisibility(visibility);
        }
        if (this.mProgressBarTextView != null) {
            this.mProgressBarTextView.setText(textId);
        }
    }

    /**
     * Only shows the progress overlay with empty text. It is hidden again when a result reaches
     * checkHandleInUI or checkHandleAccountRetInUI.
     */
    public void onLoginButtonClick() {
        MSDKLog.d("onLoginButtonClick");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    /**
     * Swaps the main panels for the registration form, shows back and hides close. The form is
     * built once with mCountDownTime and only made visible again on later opens.
     */
    public void onRegisterButtonClick() {
        MSDKLog.d("onRegisterButtonClick");
        this.mMobileEmailLayout.setVisibility(View.GONE);
        this.mChannelsLayout.setVisibility(View.GONE);

        this.mLoginUIBackButton.setVisibility(View.VISIBLE);
        this.mLoginUICloseButton.setVisibility(View.GONE);
        this.mLoginUITitle.setText(R.string.login_tencent_game_passport_register_account);
        if (this.mRegisterAccountLayout == null) {
            ViewStub stub = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_register_account_viewstub);
            this.mRegisterAccountLayout = new MSDKLoginUIRegisterLayout(this.mActivity, stub, this.mCountDownTime);
            this.mRegisterAccountLayout.setListener(this);
        } else {
            this.mRegisterAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same swap as registration, but for the password-reset form, which is also built once with
     * mCountDownTime.
     */
    public void onForgetPasswordClick() {
        MSDKLog.d("onForgetPasswordClick");
        this.mMobileEmailLayout.setVisibility(View.GONE);
        this.mChannelsLayout.setVisibility(View.GONE);

        this.mLoginUIBackButton.setVisibility(View.VISIBLE);
        this.mLoginUICloseButton.setVisibility(View.GONE);
        this.mLoginUITitle.setText(R.string.login_tencent_game_passport_reset_password);
        if (this.mForgetPasswordLayout == null) {
            ViewStub stub = this.mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_forgot_password_viewstub);
            this.mForgetPasswordLayout = new MSDKLoginUIForgetPasswordLayout(this.mActivity, stub, this.mCountDownTime);
            this.mForgetPasswordLayout.setListener(this);
        } else {
            this.mForgetPasswordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress overlay with the "sending verification code" text until the account
     * result arrives.
     */
    public void onSendVerificationCodeButtonClick() {
        MSDKLog.d("send verification code button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE, R.string.send_verification_code_ing);
    }

    public void onResetPasswordButtonClick() {
        MSDKLog.d("reset password button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    public void onRegisterAccountButtonClick() {
        MSDKLog.d("registe account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    /**
     * Shows the same progress text as onSendVerificationCodeButtonClick.
     */
    public void onSendVerificationButtonClick() {
        MSDKLog.d("send verification button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE, R.string.send_verification_code_ing);
    }

    /**
     * The channel "more" hides the container and shows the full channel list, which
     * onCancelButtonClicked reverses. Any other channel, including null, only shows the progress
     * overlay.
     */
    public void onChannelButtonClicked(String channel) {
        MSDKLog.d("channel button clicked");
        if ((channel != null) && ("more".equals(channel))) {
            this.mLoginUIContainerLayout.setVisibility(View.GONE);
            if (this.mMoreChannelsListLayout == null) {
                this.mMoreChannelsListLayout = new MSDKLoginUIMoreChannelsListLayout(this.mActivity, this.mChannelsList);
                this.mMoreChannelsListLayout.setListener(this);

                // When isUE4Engine is false, the list is added to the parent as mSecondView, next
                // to the hidden container. When true, it replaces the dialog's content view.
                if (!this.isUE4Engine) {
                    MSDKLog.d("onChannelButtonClicked - Unity implementation");
                    this.mSecondView = this.mMoreChannelsListLayout;
                    this.mSecondView.setVisibility(View.VISIBLE);
                    this.mParentLayout.addView(this.mSecondView);
                } else {
                    MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                    this.mMoreChannelsListLayout.setVisibility(View.VISIBLE);
                    this.mLoginUIContainerDialog.setContentView(this.mMoreChannelsListLayout);
                }
            } else if (!this.isUE4Engine) {
                MSDKLog.d("onChannelButtonClicked - Unity implementation");
                this.mSecondView.setVisibility(View.VISIBLE);
            } else {
                MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                this.mLoginUIContainerDialog.setContentView(this.mMoreChannelsListLayout);
                this.mMoreChannelsListLayout.setVisibility(View.VISIBLE);
            }
        } else {
            setProgressBarVisibilityWithText(View.VISIBLE, "");
        }
    }

    public void onOriginalAccountButtonClicked() {
        MSDKLog.d("original account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    public void onSwitchAccountButtonClicked() {
        MSDKLog.d("switch account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    /**
     * Reverses the "more" step by hiding the channel list and showing the login container again.
     * When isUE4Engine is true, the container is also set back as the dialog's content.
     */
    public void onCancelButtonClicked() {
        if (!this.isUE4Engine) {
            MSDKLog.d("onCancelButtonClicked - Unity implementation");
            this.mSecondView.setVisibility(View.GONE);
            if (this.mCurrentView != null) {
                this.mCurrentView.setVisibility(View.VISIBLE);
            }
        } else {
            MSDKLog.d("onCancelButtonClicked - UE4 implementation");
            this.mMoreChannelsListLayout.setVisibility(View.GONE);
            if (this.mLoginUIContainerLayout != null) {
                this.mLoginUIContainerDialog.setContentView(this.mLoginUIContainerLayout);
                this.mLoginUIContainerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered on the Application, so this fires for any activity in the app, not only the host.
     * Only the dialog is reshown; the in-content view needs nothing.
     */
    public void onActivityResumed(Activity activity) {
        if (this.isUE4Engine) {
            MSDKLog.d("onActivityResumed - UE4 implementation");
            if ((this.mLoginUIContainerDialog != null) && (!this.mLoginUIContainerDialog.isVisible())) {
                this.mLoginUIContainerDialog.show();
            }
        }
    }

    /**
     * Hides the dialog when any activity pauses. onActivityResumed shows it again.
     */
    public void onActivityPaused(Activity activity) {
        if (this.isUE4Engine) {
            MSDKLog.d("onActivityPaused - UE4 implementation");
            if ((this.mLoginUIContainerDialog != null) && (this.mLoginUIContainerDialog.isVisible())) {
                this.mLoginUIContainerDialog.hide();
            }
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Only destruction of the platform's current activity closes the UI. It reports the close
     * under mSeqId and then tears down.
     */
    public void onActivityDestroyed(Activity activity) {
        if ((activity != null) && (activity == MSDKPlatform.getActivityCur())) {
            MSDKLog.d("MSDKLoginUI - close by activity lifecycle");
            IT.onPluginRetCallback(101, new MSDKLoginRet(123, 2, 2, "the login ui is closed by lifecycle."), this.mSeqId);
            destroyLoginUIView();
        }
    }

    /**
     * True from initLoginUIView until destroyLoginUIView. The result handlers check it before
     * acting.
     */
    private boolean isLoginUIOpen = false;
    /**
     * Set only by openLoginUI from extraJson. It picks between hosting the overlay in a dialog and
     * adding it to the activity's content view.
     */
    private boolean isUE4Engine = false;

    private Activity mActivity;
    /**
     * The login container while it is attached to mParentLayout; used only when isUE4Engine is
     * false.
     */
    private ViewGroup mCurrentView;
    /**
     * The "more channels" list while it is attached to mParentLayout; used only when isUE4Engine
     * is false.
     */
    private ViewGroup mSecondView;
    private ViewGroup mParentLayout;
    /**
     * Null means no overlay is built. openLoginUI and the 1011 wake-up case test it to decide
     * whether to inflate.
     */
    private ViewGroup mLoginUIContainerLayout;
    /**
     * Hosts the container, or the channel list, only when isUE4Engine is true.
     */
    private MSDKLoginUIDialog mLoginUIContainerDialog;

    private RelativeLayout mLoginUIBackButton;
    private RelativeLayout mLoginUICloseButton;
    /**
     * Nulled on teardown so that initLoginUIView looks the progress views up again in the new
     * container.
     */
    private ViewGroup mProgressBarLayout;
    private TextView mProgressBarTextView;
    private TextView mLoginUITitle;
    private MSDKLoginUIMobileEmailLayout mMobileEmailLayout;
    private MSDKLoginUIChannelsLayout mChannelsLayout;

    private MSDKLoginUIRegisterLayout mRegisterAccountLayout;
    private MSDKLoginUIForgetPasswordLayout mForgetPasswordLayout;
    private MSDKLoginUISwitchAccountLayout mSwitchAccountLayout;
    private MSDKLoginUIMoreChannelsListLayout mMoreChannelsListLayout;
    private String mSeqId;
    /**
     * Starts at the default of 60 and is raised by openLoginUI, never below 60. It is passed to
     * the register and forgot-password panels.
     */
    private int mCountDownTime = MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME;
    public static final int MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME = 60;
    public static final String MSDK_LOGIN_UI_KEY_COUNT_DOWN_TIME = "countDownTime";
    public static final String MSDK_LOGIN_UI_IS_UE4_ENGINE = "isUE4Engine";
    public static final String MSDK_LOGIN_UI_CHANNELS_LIST = "MSDK_LOGIN_UI_CHANNELS_LIST";
    /**
     * Read from config once, when this object is created, with an empty default. It is shared by
     * the channels panel and the full channel list.
     */
    private String mChannelsList = IT.getConfig("MSDK_LOGIN_UI_CHANNELS_LIST", "");
}
