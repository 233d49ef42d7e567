package com.kwai.opensdk.allin.client;

import android.app.Activity;

import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.listener.AllinLoggerWrapper;
import com.kwai.opensdk.allin.client.listener.AllinLogoutListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.SdkCore;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;

import java.util.List;

/**
 * sdk action entry point
 */
public class AllInSDKClient {
    /**
     * if you don't use config file, can config the sdk by this method
     */
    public static void setupConfig(Config config) {
        // A config passed before init is only stored. Its app id is written into the properties
        // only once the application has been set up.
        SdkCore.getInstance().setupConfig(config);
    }
    /**
     * init sdk with the main activity
     *
     * @param mainActivity the main activity of this app
     * @param listener     listener of init callback
     */
    public static void initMainActivity(Activity mainActivity, AllInInitListener listener) {
        // Always passes force=false, so Constant.DEBUG is off. Throws IllegalStateException on a
        // null activity and IllegalArgumentException on a null listener.
        SdkCore.getInstance().init(mainActivity, false, listener);
    }
    /**
     * get cached kwai account
     */
    public static AccountModel getAccount() {
        return SdkCore.getInstance().getAccount();
    }
    /**
     * start login
     *
     * @param listener called after login finished
     */
    public static void login(AllInUserListener listener) {
        //check kwai app id
        SdkCore.getInstance().checkAppId();
        // The app id check comes first and throws RuntimeException when the id is empty. login2
        // then throws IllegalStateException if init has not set the application context.
        SdkCore.getInstance().login2(listener);
    }

    /**
     * if your app need set the scope, can use this method
     */
    public static void setScopes(List<String> scopeList) {
        SdkCore.getInstance().setScopes(scopeList);
    }

    /**
     * true disables mobile login. The flag is written into the shared Config, and one is created
     * if none exists yet.
     */
    public static void setMobileLogin(boolean disableMobileLogin) {
        SdkCore.getInstance().setMobileLogin(disableMobileLogin);
    }

    /**
     * @param listener called after logout finished.
     */
    public static void logout(AllinLogoutListener listener) {
        //check kwai app id
        SdkCore.getInstance().checkAppId();
        SdkCore.getInstance().logout(listener);
    }

    /**
     * can use this method to refresh kwai access token
     */
    public static void refreshToken(AllInUserListener listener) {
        //check kwai app id
        SdkCore.getInstance().checkAppId();
        SdkCore.getInstance().refreshToken2(listener);
    }

    /**
     * 自动登录
     */
    public static void autoLogin(AllInUserListener listener) {
        //check kwai app id
        SdkCore.getInstance().checkAppId();
        // Same order of checks as login: app id first, then init state.
        SdkCore.getInstance().autoLogin2(listener);
    }

    /**
     * call it from the activity's onRequestPermissionsResult: a login may wait for the answer
     */
    public static void onRequestPermissionsResult(int requestCode) {
        UserPlugin.getInstance().onRequestPermissionsResult(requestCode);
    }

    /**
     * @param loggerWrapper defined by yourself to process log and monitor node
     */
    public static void setUpLogger(AllinLoggerWrapper loggerWrapper) {
        GlobalData.setLoggerWrapper(loggerWrapper);
    }

    /**
     * current version
     */
    public static String getSDKVersion() {
        // Read from Code.VERSION, not from the build.
        return Code.VERSION;
    }
}
