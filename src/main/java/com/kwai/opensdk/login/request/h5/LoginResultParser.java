package com.kwai.opensdk.login.request.h5;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the redirect URL the H5 page ended on: its code, or its error.
 */
public class LoginResultParser {
    private String code;
    private int errorCode = -1;

    public LoginResultParser(Intent data) {
        String result = data.getStringExtra("result");
        if (result == null) {
            return;
        }
        Uri uri = Uri.parse(result);
        code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error_code");
        if (error != null) {
            try {
                errorCode = Integer.parseInt(error);
            } catch (NumberFormatException e) {
                errorCode = -1;
            }
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * The page's error_code, or -1 when it gave none.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
