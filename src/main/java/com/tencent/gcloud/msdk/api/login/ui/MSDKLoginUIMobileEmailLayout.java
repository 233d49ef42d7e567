/*
 * Drives the email-or-mobile login form inflated from a ViewStub, with an account field, a
 * password field, a login button and register and forgot-password links. A login click validates
 * the account format and the password length and characters. It then packs the account, password
 * and account type into a JSON string for MSDKPlatform.Login.login and notifies the optional
 * listener. The register and forgot-password clicks do no checks and only forward to the listener.
 * destroyView removes every click listener and clears the views, so the getters fall back to empty
 * strings afterwards.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all three of its views, telling them apart by view id in onClick.
 */
public class MSDKLoginUIMobileEmailLayout implements View.OnClickListener {
    private Activity mActivity;
    private MSDKLoginUIClearableEditTextView mMobileEmailEnterEditText;
    private MSDKLoginUIEditTextView mPasswordEnterEditText;
    private Button mLoginButton;
    private TextView mRegisterTextView;
    private TextView mForgetPasswordTextView;
    private ViewGroup mMobileEmailLayout;
    private ViewStub mLoginUIMobileEmailViewStub;

    private OnClickListener listener;

    /**
     * The stub must be uninflated; after inflate it is replaced by the login layout, so each
     * instance needs its own stub.
     */
    public MSDKLoginUIMobileEmailLayout(Activity activity, ViewStub viewStub) {
        mActivity = activity;
        mLoginUIMobileEmailViewStub = viewStub;

        mLoginUIMobileEmailViewStub.setLayoutResource(R.layout.layout_msdk_mobile_email_input);
        mMobileEmailLayout = (ViewGroup) viewStub.inflate();

        mMobileEmailEnterEditText = mMobileEmailLayout.findViewById(R.id.msdk_login_ui_mobile_email_enter);
        mPasswordEnterEditText = mMobileEmailLayout.findViewById(R.id.msdk_login_ui_password_enter);
        //set the input type of the password edit text
        mPasswordEnterEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mLoginButton = mMobileEmailLayout.findViewById(R.id.msdk_login_ui_login_btn);
        mLoginButton.setOnClickListener(this);

        mRegisterTextView = mMobileEmailLayout.findViewById(R.id.msdk_login_ui_register_btn);
        mRegisterTextView.setOnClickListener(this);

        mForgetPasswordTextView = mMobileEmailLayout.findViewById(R.id.msdk_login_ui_forgot_password);
        mForgetPasswordTextView.setOnClickListener(this);
    }

    /**
     * get the mobile number or email inputted
     * @return the string of the email or mobile number inputted
     */
    public String getMobileEmailText() {
        // Returns an empty string after destroyView clears the field.
        if (mMobileEmailEnterEditText != null) {
            return mMobileEmailEnterEditText.getText().toString();
        }
        return "";
    }

    public String getLoginPassword() {
        if (mPasswordEnterEditText != null) {
            return mPasswordEnterEditText.getText().toString();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the login branch reads the input fields; the register and forgot-password branches
        // depend only on the listener.
        if (id == R.id.msdk_login_ui_login_btn) {
            //do the login
            MSDKLog.d("MSDKLoginUI - login button clicked");
            String mobileEmail = mMobileEmailEnterEditText.getText().toString();
            String password = mPasswordEnterEditText.getText().toString();
            String enterType = "";
            // The checks run in this order: account non-empty, account is an email or mobile
            // number, password at least 8 characters, then password characters allowed. Each
            // failure shows a toast and returns before any login call.
            if (IT.isEmpty(mobileEmail)) {
                //the input account is empty
                MSDKLog.d("the input account is empty");

                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_mobile_email");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            } else {
                //validate fomat
                if (MSDKLoginUIUtils.isValidEmail(mobileEmail)) {
                    //validate email
                    MSDKLog.d("the input is valid email: " + mobileEmail);
                    enterType = "Email";
                } else if (MSDKLoginUIUtils.isValidMobile(mobileEmail)) {
                    //validate mobile number
                    MSDKLog.d("the input is valid mobile number: " + mobileEmail);
                    enterType = "SMS";
                } else {
                    MSDKLog.d("the email or mobile number is invalid: " + mobileEmail);
                    //show toast for invalid email or mobile number
                    int invalidId = ResourceUtil.getStringId(mActivity, "please_enter_valid_email_mobile_number");
                    String invalidContent = mActivity.getResources().getString(invalidId);
                    MSDKLoginUIToast.getInstance().showToast(mActivity, invalidContent);
                    return;
                }
            }
            //check the password
            if (IT.isEmpty(password) || password.length() < 8) {
                //the length of the password is too short
                MSDKLog.d("the input password is too short");

                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            } else {
                //check illegal character in password
                if (!MSDKLoginUIUtils.isValidPassword(password)) {
                    MSDKLog.d("the input password is invalid");
                    int invalidPasswordId = ResourceUtil.getStringId(mActivity,
                            "entered_password_contain_invalid_charaters");
                    MSDKLoginUIToast.getInstance().showToast(mActivity, invalidPasswordId);
                    return;
                }
            }

            // A JSONException from put is only printed, and the login call still goes ahead with
            // whatever keys were added before the failure.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "login");
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mobileEmail);
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, password);
                // An email maps to 1 and a mobile number to 2, the same mapping the
                // forgot-password layout uses.
                int accountType = 1;
                if (enterType.equals("SMS")) {
                    accountType = 2;
                }
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is notified after the login request is issued, not after it completes.
            MSDKPlatform.Login.login("Passport",
                    "", "", jsonObject.toString());

            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener " +
                        "if you want to handle the click event");
                return;
            }
            listener.onLoginButtonClick();

        } else if (id == R.id.msdk_login_ui_register_btn) {
            //quick registration
            MSDKLog.d("MSDKLoginUI - register button clicked");
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener " +
                        "if you want to handle the click event");
                return;
            }
            listener.onRegisterButtonClick();

        } else if (id == R.id.msdk_login_ui_forgot_password) {
            MSDKLog.d("MSDKLoginUI - forget password clicked");
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener " +
                        "if you want to handle the click event");
                return;
            }
            listener.onForgetPasswordClick();
        }
    }

    /**
     * Callers implement this to switch screens or react to the form; none of its methods receives
     * the input values, which are read through the getters instead.
     */
    public interface OnClickListener {
        void onLoginButtonClick();

        void onRegisterButtonClick();

        void onForgetPasswordClick();
    }

    /**
     * A null listener is allowed, and clicks then only log a message.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must not be called after destroyView, which clears the layout reference.
     */
    public void setVisibility(int visibility) {
        mMobileEmailLayout.setVisibility(visibility);
    }

    /**
     * After this call setVisibility must not be used, because mMobileEmailLayout becomes null. The
     * getters return empty strings, and no view here receives clicks any more.
     */
    public void destroyView() {
        MSDKLog.d("MSDKLoginUIMobileEmailLayout destroyed.");
        mMobileEmailEnterEditText = null;
        mPasswordEnterEditText = null;

        if (mForgetPasswordTextView != null) {
            mForgetPasswordTextView.setOnClickListener(null);
            mForgetPasswordTextView = null;
        }
        if (mLoginButton != null) {
            mLoginButton.setOnClickListener(null);
            mLoginButton = null;
        }
        if (mRegisterTextView != null) {
            mRegisterTextView.setOnClickListener(null);
            mRegisterTextView = null;
        }

        mMobileEmailLayout = null;
        mLoginUIMobileEmailViewStub = null;
    }

}
