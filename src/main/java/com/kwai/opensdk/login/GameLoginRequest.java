/*
 * Starts an interactive login by posting work that builds a KwaiLoginView for the chosen login
 * type and shows it through a shared LiveService. Failures are reported to every client login
 * listener on the main thread. setLoginType should be called before execute, since both isAppLogin
 * and the intent extra depend on the stored type.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiLoginListenerType;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.ApiRequest;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ThreadUtil2;
import com.kwai.opensdk.view.LiveService;

import java.util.List;

public class GameLoginRequest extends ApiRequest {

    /**
     * Stays null until setLoginType is called; with null, isAppLogin is false and no type extra is
     * added, so the view shows its own button layout.
     */
    private KwaiLoginType loginType;

    public void setLoginType(KwaiLoginType loginType) {
        this.loginType = loginType;
    }




    @Override
    public boolean isAppLogin() {
        return loginType == KwaiLoginType.APP;
    }

    @Override
    public boolean execute(final Activity activity) {
        ThreadUtil2.post(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted task because the activity can finish between
                // execute and the task running; in that case listeners get LOGIN_FAIL_NO_ACTIVITY
                // and no view is shown.
                if (activity == null || activity.isFinishing()) {
                    Logger.e("GameLoginRequest", "Please don't finish activity");
                    notifyActivityFinished();

                    return;
                }
                Intent intent = new Intent();
                if (loginType == KwaiLoginType.APP || loginType == KwaiLoginType.H5) {
                    // Only APP and H5 add the extra, and the view compares it against enum
                    // ordinals, so the two must use the same enum order; any other type leaves the
                    // view reading its default of -1.
                    intent.putExtra("EXTRA_CODE_LOGIN_V2_TYPE", loginType.ordinal());
                }
                KwaiLoginView view = new KwaiLoginView(activity, intent);
                // Reuses the existing LiveService instance and creates one bound to this activity
                // only when none exists yet.
                LiveService liveService = LiveService.getInstance();
                if (liveService == null)
                    liveService = LiveService.create(activity);
                liveService.show(view);
            }
        });
        return true;
    }

    @Override
    public void notifyAppUnavailable() {
        // When the external app is unavailable, listeners get the not-installed-or-not-supported
        // failure.
        notifyAppNotInstalled();
    }

    /**
     * 回调登入失败
     */
    public void notifyActivityFinished() {
        // Each listener gets its own Runnable posted to the main looper, so callbacks run in list
        // order after this method returns; a null or empty list means nobody is told.
        final List<ILoginListener> clientLoginListeners = KwaiAPIFactory.getClientLoginListenerList();
        if (clientLoginListeners != null && clientLoginListeners.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener loginListener : clientLoginListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFail(ResultCode.LOGIN_FAIL_NO_ACTIVITY, "activity is finish or is null", KwaiLoginListenerType.APP_OR_PHONE);
                    }
                });
            }
        }
    }

    /**
     * 快手app未安装,回调用户
     */
    public void notifyAppNotInstalled() {

        final List<ILoginListener> clientLoginListeners = KwaiAPIFactory.getClientLoginListenerList();
        if (clientLoginListeners != null && clientLoginListeners.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener loginListener : clientLoginListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFail(ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT, "kwai app not install or not support", KwaiLoginListenerType.APP_OR_PHONE);
                    }
                });
            }
        }
    }

}
