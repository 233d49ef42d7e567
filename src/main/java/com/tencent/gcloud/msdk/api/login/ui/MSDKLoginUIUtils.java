package com.tencent.gcloud.msdk.api.login.ui;

import java.util.regex.Pattern;

/**
 * The login form's account and password rules.
 */
public class MSDKLoginUIUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{6,15}$");
    /**
     * Letters, digits and the printable ASCII symbols, no spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");

    public static boolean isValidEmail(String account) {
        return account != null && EMAIL.matcher(account).matches();
    }

    public static boolean isValidMobile(String account) {
        return account != null && MOBILE.matcher(account).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
