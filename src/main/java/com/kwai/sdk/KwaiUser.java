/*
 * Exposes the Kwai login operations to the all-in user plugin layer by delegating each call to the
 * static methods of KwaiSDK, which report outcomes through AllInServer rather than through the
 * values returned here.
 */
package com.kwai.sdk;

import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.IUserImpl;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;

public class KwaiUser extends IUserImpl implements IUser, IUserV2 {

    private static final String TAG = "KwaiUser";

    static {
        // Fills the methods field inherited from IUserImpl with the operation names this plugin
        // declares.
        methods = new String[]{
                "login", "logoff", "login-v2", "REFRESH_TOKEN", "AUTO_LOGIN"
        };
    }

    @Override
    public void login() {
        Flog.d(TAG, "login begin");
        KwaiSDK.login();
    }

    @Override
    public void logoff() {
        Flog.d(TAG, "login off begin");
        KwaiSDK.logoff();
    }

    @Override
    public boolean login(AllInUserListener listener, UserLoginType type, boolean requestPermission) {
        Flog.d("login ", "type:" + type + " needCheckPermission:"
                + requestPermission);
        // The listener is unused and requestPermission is only logged. Only CHANNEL and PHONE
        // start a login and return true; any other type returns false without acting.
        if (type == UserLoginType.CHANNEL || type == UserLoginType.PHONE) {
            KwaiSDK.loginV2(type);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserLoginType type) {
        // Accepts exactly the types that login(listener, type, requestPermission) handles.
        return type == UserLoginType.CHANNEL || type == UserLoginType.PHONE;
    }

    @Override
    public boolean refreshToken(AllInUserListener listener) {
        // Returns true regardless of outcome, because the result arrives later through the KwaiSDK
        // login listener or onLoginFail; the listener argument is unused.
        KwaiSDK.refreshToken();
        return true;
    }

    @Override
    public void realNameRegister() {
        Flog.v(TAG, "  realNameRegister not support");
    }


    @Override
    public boolean autoLogin(AllInUserListener listener) {
        // Same as refreshToken: always true, with the result delivered later through AllInServer.
        KwaiSDK.autoLogin();
        return true;
    }
}
