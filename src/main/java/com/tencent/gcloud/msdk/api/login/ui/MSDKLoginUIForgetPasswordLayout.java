/*
 * Drives a forgot-password screen inflated from a ViewStub, with fields for a mobile number or
 * email, a new password entered twice, and a verification code, plus send-code and reset buttons.
 * onClick checks the inputs in a fixed order and stops at the first failure with a toast. When the
 * checks pass, it calls MSDKPlatform.Account and then forwards the click to the optional
 * OnClickListener. A successful send also disables the send button and starts a CountDownTimer
 * that shows the seconds left. destroyView and cancelTimer share the view fields and the timer, so
 * the getters, the timer callbacks and cancelTimer all guard against nulls that destroyView leaves
 * behind.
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

import org.json.JSONObject;

/**
 * Acts as the click handler for its own two buttons, so it receives clicks only while those
 * listeners are set.
 */
public class MSDKLoginUIForgetPasswordLayout implements View.OnClickListener {
    private Activity mActivity;
    private MSDKLoginUIClearableEditTextView mEnterMobileEmailEditText;
    private MSDKLoginUIEditTextView mEnterPasswordEditText;
    private MSDKLoginUIEditTextView mEnterPasswordAgainEditText;
    private MSDKLoginUIEditTextView mEnterVerificationCodeEditText;
    private Button mSendVerificationCodeButton;
    private ViewGroup mForgetPasswordLayout;
    private Button mResetPasswordButton;
    private ViewStub mForgotPasswordViewStub;

    /**
     * Optional; when it is null, onClick still does the validation and the platform call, and only
     * logs instead of notifying.
     */
    private MSDKLoginUIForgetPasswordLayout.OnClickListener listener;

    //the countdown time for send verification code button
    private int mCountDownTime;
    /**
     * Null until the first successful send-code click, and replaced on each later send.
     */
    private CountDownTimer timer;

    /**
     * countDownTime is the number of seconds the send button stays disabled after a code is sent.
     */
    public MSDKLoginUIForgetPasswordLayout(Activity activity, final ViewStub forgetPasswordViewStub,
                                           int countDownTime) {
        this.mActivity = activity;
        this.mCountDownTime = countDownTime;
        this.mForgotPasswordViewStub = forgetPasswordViewStub;

        // The stub must still be uninflated, because inflate replaces it in the view tree with the
        // forget-password layout. One stub can therefore back only one instance.
        mForgotPasswordViewStub.setLayoutResource(R.layout.layout_msdk_forget_password);
        mForgetPasswordLayout = (ViewGroup) mForgotPasswordViewStub.inflate();

        mEnterMobileEmailEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_mobile_email);

        mEnterPasswordEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password);
        // Masks the typed characters; the second password field below gets the same input type.
        mEnterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEnterPasswordAgainEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password_again);
        mEnterPasswordAgainEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEnterVerificationCodeEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_verfication_code);

        mSendVerificationCodeButton = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_send_verification_code);
        mSendVerificationCodeButton.setOnClickListener(this);

        mResetPasswordButton = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_reset_button);
        mResetPasswordButton.setOnClickListener(this);
    }

    /**
     * get the mobile number or email inputted
     * @return the string of the email or mobile number inputted
     */
    public String getMobileEmailText() {
        // Returns an empty string once destroyView has cleared the field, instead of throwing.
        if (mEnterMobileEmailEditText != null) {
            return mEnterMobileEmailEditText.getText().toString();
        }
        return "";
    }

    /**
     * Like getMobileEmailText, this returns an empty string once destroyView has cleared the
     * field.
     */
    public String getLoginPassword() {
        if (mEnterPasswordEditText != null) {
            return mEnterPasswordEditText.getText().toString();
        }
        return "";
    }

    public String getLoginPasswordAgain() {
        if (mEnterPasswordAgainEditText != null) {
            return mEnterPasswordAgainEditText.getText().toString();
        }
        return "";
    }

    public String getVerificationCode() {
        if (mEnterVerificationCodeEditText != null) {
            return mEnterVerificationCodeEditText.getText().toString();
        }
        return "";
    }

    /**
     * Must not be called after destroyView, which clears the layout reference.
     */
    public void setVisibility(int visibility) {
        mForgetPasswordLayout.setVisibility(visibility);
    }

    /**
     * Must not be called after destroyView either; all four fields must still be set.
     */
    public void clearAllEditTextContents() {
        mEnterMobileEmailEditText.setText("");
        mEnterPasswordEditText.setText("");
        mEnterPasswordAgainEditText.setText("");
        mEnterVerificationCodeEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        // All four fields are read up front for both buttons. destroyView clears them but also
        // removes both buttons' click listeners.
        int id = v.getId();
        String mobileEmail = mEnterMobileEmailEditText.getText().toString();
        String loginPassword = mEnterPasswordEditText.getText().toString();
        String loginPasswordAgain = mEnterPasswordAgainEditText.getText().toString();
        String verificationString = mEnterVerificationCodeEditText.getText().toString();
        //sms or email
        String enterType = "";
        // Account types sent to the platform: an email address maps to 1 and a mobile number to 2.
        final int SMS_TYPE = 2;
        final int EMAIL_TYPE = 1;

        // The send-code path needs only a non-empty account that passes the email or mobile format
        // check; the other fields are ignored.
        if (R.id.msdk_forget_password_send_verification_code == id) {
            //send verification code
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

            // An empty JSON object, so the extra argument is always the string "{}".
            JSONObject jsonObject = new JSONObject();
            // By this point enterType can only be "Email" or "SMS", because every other case has
            // already returned.
            int accountType = SMS_TYPE;
            if (enterType.equals("Email")) {
                accountType = EMAIL_TYPE;
            }

            // The platform request is made before the timer starts and before the listener is
            // told. A listener that is null does not prevent the request.
            MSDKPlatform.Account.requestVerifyCode("Passport",
                    mobileEmail, 1, accountType,
                    "en", "", jsonObject.toString());


            //start the count down timer
            mSendVerificationCodeButton.setEnabled(false);
            mSendVerificationCodeButton.setText(mCountDownTime + "s");
            // Both values are in milliseconds. For example, mCountDownTime = 60 gives a 60000 ms
            // timer with 1000 ms ticks, and a tick with 45000 ms left shows "45s".
            timer = new CountDownTimer(mCountDownTime*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A callback already queued when destroyView stops the timer finds the button
                    // nulled, so both callbacks check it first.
                    if (mSendVerificationCodeButton != null) {
                        mSendVerificationCodeButton.setText(millisUntilFinished/1000 + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (mSendVerificationCodeButton != null) {
                        mSendVerificationCodeButton.setEnabled(true);
                        mSendVerificationCodeButton.setText(R.string.resend_verification_code);
                    }
                }
            }.start();

            // The listener is notified only after the request and the countdown have started; it
            // is not told about a failed check.
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener " +
                        "if you want to handle the click event");
                return;
            }
            listener.onSendVerificationCodeButtonClick();

        } else if (R.id.msdk_forget_password_reset_button == id) {
            //reset password
            if (IT.isEmpty(verificationString)) {
                MSDKLog.d("the verification code is empty");

                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_verification_code");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            }

            // The code must parse as an int before the account and passwords are checked. For
            // example, "4821" passes, while "48a1" or a digit string beyond int range throws and
            // shows the invalid-code toast.
            int verificationCode;
            try {
                verificationCode = Integer.parseInt(verificationString);
            } catch (NumberFormatException e) {
                MSDKLog.d("verification code string to int error: " + e.getMessage());

                //show toast for verification code format error
                int invalidVerificationCodeId = ResourceUtil.getStringId(mActivity,
                        "please_enter_correct_verification_code");
                String invalidVerificationCodeContent
                        = mActivity.getResources().getString(invalidVerificationCodeId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, invalidVerificationCodeContent);
                return;
            }


            // The account and format checks repeat the send-code branch, because the reset click
            // may come without a prior send or after the field was edited.
            if (IT.isEmpty(mobileEmail)) {
                //the input account is empty
                MSDKLog.d("the input account is empty");

                //show toast
                int stringId = ResourceUtil.getStringId(mActivity, "please_enter_mobile_email");
                String stringContent = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, stringContent);
                return;
            }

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

            // The remaining checks run in this order: new password filled, repeat filled, both at
            // least 8 characters, then equal. Only the first check that fails shows its toast.
            if (IT.isEmpty(loginPassword)) {
                //the input login password is empty
                MSDKLog.d("the input password is empty");

                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            }
            if (IT.isEmpty(loginPasswordAgain)) {
                //the input login password again is empty
                MSDKLog.d("the input password again is empty");

                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password_again");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            }
            // A short password shows the same "please enter login password" toast as an empty one.
            // For example, "abc1234" has 7 characters and is rejected, while "abc12345" passes.
            if(loginPassword.length() < 8 || loginPasswordAgain.length() < 8) {
                //the length of the password is too short
                MSDKLog.d("the input password is too short");
                //show toast
                int shortStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String shortStringContent = mActivity.getResources().getString(shortStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, shortStringContent);
                return;
            }
            // The comparison is exact and case-sensitive, so "Secret123" and "secret123" count as
            // different.
            if (!loginPassword.equals(loginPasswordAgain)) {
                //toast for two passwords are different
                int differentStringId = ResourceUtil.getStringId(mActivity, "two_password_are_different");
                String differentString = mActivity.getResources().getString(differentStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, differentString);
                return;
            } else {
                //reset the password with verification code
                JSONObject jsonObject = new JSONObject();

                // The default is inverted from the send branch, but because enterType is "Email"
                // or "SMS" here, both branches map email to 1 and mobile to 2.
                int accountType = EMAIL_TYPE;
                if (enterType.equals("SMS")) {
                    accountType = SMS_TYPE;
                }

                // The already parsed int code is sent, not the typed string.
                MSDKPlatform.Account.resetPassword("Passport",
                        1, mobileEmail, loginPassword, "", accountType,
                        verificationCode, "en", "", jsonObject.toString());
            }
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener " +
                        "if you want to handle the click event");
                return;
            }
            listener.onResetPasswordButtonClick();
        }
    }

    /**
     * Can be set or replaced at any time; the next click reads whichever listener is current.
     */
    public void setListener(MSDKLoginUIForgetPasswordLayout.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each method is called only after a click passed every check and the platform call was made.
     */
    public interface OnClickListener {
        void onSendVerificationCodeButtonClick();
        void onResetPasswordButtonClick();
    }

    /**
     * Clears every view reference and removes both buttons' click listeners. Afterwards the
     * getters return empty strings, and setVisibility and clearAllEditTextContents must not be
     * called. A running timer is stopped.
     */
    public void destroyView() {
        MSDKLog.d("MSDKLoginUIForgetPasswordLayout destroyed.");
        if (timer != null) {
            timer.cancel();
        }
        mEnterMobileEmailEditText = null;
        mEnterPasswordEditText = null;
        mEnterPasswordAgainEditText = null;
        mEnterVerificationCodeEditText = null;

        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setOnClickListener(null);
            mSendVerificationCodeButton = null;
        }
        if (mResetPasswordButton != null) {
            mResetPasswordButton.setOnClickListener(null);
            mResetPasswordButton = null;
        }
        mForgetPasswordLayout = null;
        mForgotPasswordViewStub = null;
    }

    /**
     * Works before any code was sent, when timer is null, and after destroyView, when the button
     * is null. In every case where the button is still set, it is re-enabled with the resend
     * label.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setEnabled(true);
            mSendVerificationCodeButton.setText(R.string.resend_verification_code);
        }
    }
}
