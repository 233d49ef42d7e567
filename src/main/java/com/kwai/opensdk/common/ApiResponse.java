/*
 * Plain holder that readFromBundle fills, overwriting all three fields at once.
 */
package com.kwai.opensdk.common;

import android.os.Bundle;

/**
 * An answer carried in intent extras: its command, code and message.
 */
public class ApiResponse {
    private String command;
    private int errorCode;
    private String errorMsg;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Missing keys give null for the two strings and 0 for the code, as Bundle's getters default;
     * data itself must not be null.
     */
    public void readFromBundle(Bundle data) {
        command = data.getString("kwai_command");
        errorCode = data.getInt("kwai_response_error_code");
        errorMsg = data.getString("kwai_response_error_msg");
    }
}
