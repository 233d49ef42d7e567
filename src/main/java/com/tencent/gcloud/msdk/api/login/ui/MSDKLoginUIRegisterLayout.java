/*
 * Inflates the register-account form from a ViewStub, checks what the user typed when one of its
 * two buttons is clicked, and passes the request to MSDKPlatform. A click on the send-code button
 * checks the mobile or email field, asks MSDKPlatform.Account for a verification code, and
 * disables the button while a CountDownTimer counts down. A click on the register button runs a
 * fixed chain of checks and then calls MSDKPlatform.Login.login with a JSON payload. After each
 * platform call the optional OnClickListener is told about the click. destroyView cancels the
 * timer and nulls every view field, so setVisibility, clearAllEditTextContents and clicks must
 * come before it, while the getters and the timer callbacks tolerate the nulled fields.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginUIRegisterLayout implements View.OnClickListener {

    /** 倒计时 */
    private int mCountDownTime;
    /** activity */
    private Activity mActivity;
    /** register account layout */
    private ViewGroup mRegisterAccountLayout;
    /** MSDKLoginUIRegisterLayout layout view stub */
    private ViewStub mRegisterAccountViewStub;
    /** MSDKLoginUIClearableEditTextView */
    private MSDKLoginUIClearableEditTextView mEnterMobileEmailEditText;
    /** MSDKLoginUIEditTextView EditText */
    private MSDKLoginUIEditTextView mEnterPasswordEditText;
    /** MSDKLoginUIEditTextView EditText */
    private MSDKLoginUIEditTextView mEnterPasswordAgainEditText;
    /** MSDKLoginUIEditTextView EditText */
    private MSDKLoginUIEditTextView mEnterVerificationCodeEditText;
    /** button send verification code */
    private Button mSendVerificationCodeButton;
    /** button register */
    private Button mRegisterAccountButton;
    /** count down */
    private CountDownTimer timer;
    /** ui listener */
    private OnClickListener listener;

    /**
     * constructor
     */
    public MSDKLoginUIRegisterLayout(final Activity activity, ViewStub viewStub, int countDownTime) {
        // The stub is inflated right away, so each ViewStub can back only one instance, because a
        // ViewStub can be inflated a single time.
        this.mActivity = activity;
        // countDownTime is in whole seconds: the send-code handler multiplies it by 1000 for
        // CountDownTimer and shows it with an "s" suffix.
        this.mCountDownTime = countDownTime;
        this.mRegisterAccountViewStub = viewStub;
        mRegisterAccountViewStub.setLayoutResource(R.layout.layout_msdk_register_account);
        mRegisterAccountLayout = (ViewGroup) mRegisterAccountViewStub.inflate();
        mEnterMobileEmailEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_mobile_email);
        mEnterPasswordEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_password);
        // Masks the text in both password fields; the mobile/email field and the code field keep
        // whatever input type the layout gives them.
        mEnterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterPasswordAgainEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_password_again);
        mEnterPasswordAgainEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterVerificationCodeEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_verfication_code);
        mSendVerificationCodeButton = mRegisterAccountLayout.findViewById(R.id.msdk_register_send_verification_code);
        mSendVerificationCodeButton.setOnClickListener(this);
        mRegisterAccountButton = mRegisterAccountLayout.findViewById(R.id.msdk_register_account_register_button);
        mRegisterAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four fields are read on every click, whichever button fired, so each branch below
        // validates this one snapshot. The fields are not null here, because destroyView detaches
        // both click listeners before it nulls them.
        final int viewId = v.getId();
        // input mobile number or email
        String mobileEmail = mEnterMobileEmailEditText.getText().toString();
        // input account password
        String password = mEnterPasswordEditText.getText().toString();
        // input account password again
        String passwordAgain = mEnterPasswordAgainEditText.getText().toString();
        // input verification code
        String verificationStr = mEnterVerificationCodeEditText.getText().toString();
        String tipStr;

        // Send-code order: empty check, email-or-mobile check, request, countdown, listener. Any
        // failed check shows a toast and returns before anything is sent.
        if (R.id.msdk_register_send_verification_code == viewId) {
            // input account is empty
            if (IT.isEmpty(mobileEmail)) {
                MSDKLog.d("the input account is empty");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_mobile_email"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // input is valid mobile number or email
            String requestType = "Email";
            // Email is tested before mobile, so input that matches both rules is sent as an email
            // request. The initial "Email" value is set again on every path that continues.
            if (MSDKLoginUIUtils.isValidEmail(mobileEmail)) {
                MSDKLog.d(String.format("the input is valid email: %s", mobileEmail));
                requestType = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileEmail)) {
                MSDKLog.d(String.format("the input is valid mobile number: %s", mobileEmail));
                requestType = "SMS";
            } else {
                MSDKLog.d(String.format("the email or mobile number is invalid: %s", mobileEmail));
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_valid_email_mobile_number"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // iso 639-1 language code
            String languageCode = "en";
            String preintl = "";
            JSONObject jsonObj = new JSONObject();
            // call request verification code api
            MSDKPlatform.Account.requestVerifyCode("Passport", mobileEmail, 0, requestType.equals("SMS") ? 2 : 1, languageCode, preintl, jsonObj.toString());

            // send verification code button
            mSendVerificationCodeButton.setEnabled(false);
            // Worked example: with countDownTime 60 the button first reads "60s", and a tick with
            // 59400 ms left shows 59400 / 1000 = 59. Integer division drops the fraction of each
            // remaining second.
            mSendVerificationCodeButton.setText(mCountDownTime + "s");
            // The button stays disabled until onFinish or cancelTimer enables it again, so a
            // second click on it cannot replace this timer while it runs.
            timer = new CountDownTimer(mCountDownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick already queued when destroyView stops the timer finds the button
                    // nulled, and leaves it alone.
                    if (mSendVerificationCodeButton != null) {
                        mSendVerificationCodeButton.setText(millisUntilFinished / 1000 + "s");
                    }
                }
                @Override
                public void onFinish() {
                    // Same guard as onTick.
                    if (mSendVerificationCodeButton != null) {
                        mSendVerificationCodeButton.setEnabled(true);
                        String message = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "resend_verification_code"));
                        mSendVerificationCodeButton.setText(message);
                    }
                }
            }.start();
            // listener callback
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                return;
            }
            listener.onSendVerificationButtonClick();

        } else if (R.id.msdk_register_account_register_button == viewId) {
            // input verification code is empty
            if (IT.isEmpty(verificationStr)) {
                MSDKLog.d("the verification code is empty");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_verification_code"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // verification code must be integer
            int verificationCode;
            try {
                // parseInt takes an optional sign and digits only. "0123" becomes 123, so leading
                // zeros are dropped from the code that is sent, while "12a" or a value outside the
                // int range throws and ends in the catch.
                verificationCode = Integer.parseInt(verificationStr);
            } catch (NumberFormatException e) {
                MSDKLog.d(String.format("verification code string to int error: %s", e.getMessage()));
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_correct_verification_code"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // account is empty
            if (IT.isEmpty(mobileEmail)) {
                MSDKLog.d("the input account is empty");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_mobile_email"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // the account type: 1 email, 2 sms
            String requestType = "Email";
            // Uses the same email-before-mobile order as the send-code branch, so both requests
            // classify a given input the same way.
            if (MSDKLoginUIUtils.isValidEmail(mobileEmail)) {
                MSDKLog.d(String.format("the input is valid email: %s", mobileEmail));
                requestType = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileEmail)) {
                MSDKLog.d(String.format("the input is valid mobile number: %s", mobileEmail));
                requestType = "SMS";
            } else {
                MSDKLog.d(String.format("the email or mobile number is invalid: %s", mobileEmail));
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_valid_email_mobile_number"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // input is empty
            if (IT.isEmpty(password)) {
                MSDKLog.d("the input password is empty");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_login_password"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // second input is empty
            if (IT.isEmpty(passwordAgain)) {
                MSDKLog.d("the input password again is empty");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_login_password_again"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }
            // two password length check
            if (password.length() < 8 || passwordAgain.length() < 8) {
                MSDKLog.d("the input password is too short");
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "please_enter_login_password"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }

            if (!password.equals(passwordAgain)) {
                tipStr = mActivity.getResources().getString(ResourceUtil.getStringId(mActivity, "two_password_are_different"));
                MSDKLoginUIToast.getInstance().showToast(mActivity, tipStr);
                return;
            }

            // Payload keys come from MSDKLoginUIConst. The account type is 2 for SMS and 1 for
            // email, the same mapping used with the code request.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "register");
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mobileEmail);
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, password);
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_VERIFYCODE, verificationCode);
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ISNEEDVERIFY, 1);
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_EXTRAJSON,"");
                jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, requestType.equals("SMS") ? 2 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MSDKPlatform.Login.login("Passport", "", "", jsonObj.toString());
            // listener callback
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                return;
            }
            listener.onRegisterAccountButtonClick();
        }
    }

    /**
     * Returns "" once destroyView has nulled the field. The other getters work the same way.
     */
    public String getMobileEmailText() {
        if (mEnterMobileEmailEditText != null) {
            return mEnterMobileEmailEditText.getText().toString();
        }
        return "";
    }

    /**
     * get login password
     */
    public String getLoginPassword() {
        if (null != mEnterPasswordEditText) {
            return mEnterPasswordEditText.getText().toString();
        }
        return "";
    }

    /**
     * get login password again
     */
    public String getLoginPasswordAgain() {
        if (null != mEnterPasswordAgainEditText) {
            return mEnterPasswordAgainEditText.getText().toString();
        }
        return "";
    }

    public String getVerificationCode() {
        if (null != mEnterVerificationCodeEditText) {
            return mEnterVerificationCodeEditText.getText().toString();
        }
        return "";
    }

    /**
     * Must be called before destroyView, which nulls the layout.
     */
    public void setVisibility(int visibility) {
        mRegisterAccountLayout.setVisibility(visibility);
    }

    /**
     * Must be called before destroyView, which nulls all four fields.
     */
    public void clearAllEditTextContents() {
        mEnterMobileEmailEditText.setText("");
        mEnterPasswordEditText.setText("");
        mEnterPasswordAgainEditText.setText("");
        mEnterVerificationCodeEditText.setText("");
    }

    /**
     * set listener
     * @param listener
     */
    public void setListener(OnClickListener listener) {
        // Replaces any earlier listener. null is accepted, and then clicks only log after the
        // platform calls have been made.
        this.listener = listener;
    }

    /**
     * Stops a running timer and drops view references and button click listeners.
     */
    public void destroyView(){
        MSDKLog.d("MSDKLoginUIRegisterLayout destroyed.");
        // Cancelling stops further ticks from being scheduled. Callbacks already queued rely on
        // the null checks in onTick and onFinish.
        if (timer != null) {
            timer.cancel();
        }
        mEnterMobileEmailEditText = null;
        mEnterPasswordEditText = null;
        mEnterPasswordAgainEditText = null;
        mEnterVerificationCodeEditText = null;

        // Click listeners are removed before the buttons are dropped, so a later click on the
        // detached views cannot reach onClick and read the nulled edit texts.
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setOnClickListener(null);
            mSendVerificationCodeButton = null;
        }

        if (mRegisterAccountButton != null) {
            mRegisterAccountButton.setOnClickListener(null);
            mRegisterAccountButton = null;
        }

        // mActivity, mCountDownTime, timer and listener are kept; only the view references are
        // dropped.
        mRegisterAccountLayout = null;
        mRegisterAccountViewStub = null;
    }

    /**
     * Unlike onFinish, this resets the button at once without waiting for the countdown to end. If
     * no timer was ever started, it only resets the button.
     */
    public void cancelTimer() {
        // stop timer
        if (timer != null) {
            timer.cancel();
        }
        // After destroyView the button is null, so only the timer cancel takes effect.
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setEnabled(true);
            String message = mActivity.getResources().getString(R.string.resend_verification_code);
            mSendVerificationCodeButton.setText(message);
        }
    }

    /**
     * Each callback runs during the click, after the platform call for that button has been made.
     */
    public interface OnClickListener {
        /** send verification button click event */
        void onSendVerificationButtonClick();
        /** register account button click event */
        void onRegisterAccountButtonClick();
    }
}
