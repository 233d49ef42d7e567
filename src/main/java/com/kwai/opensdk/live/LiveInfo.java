/*
 * Carries one live-login result to the live listeners as a mutable bean with a getter and setter
 * for each field. LiveRequest's fail fills only the result code and error message, leaving every
 * user field null.
 */
package com.kwai.opensdk.live;

/**
 * The live login the server issued: result code (1 on success), message and the user's live
 * identity.
 */
public class LiveInfo {
    /**
     * On failure this holds a ResultCode constant, such as LIVE_FAIL_NO_ACTIVITY or the
     * app-not-installed login code.
     */
    private int resultCode;
    private String errorMsg;
    private String userId;
    private String serviceToken;
    private String ssecurity;
    private String userIcon;
    private String userGender;
    private String userName;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
