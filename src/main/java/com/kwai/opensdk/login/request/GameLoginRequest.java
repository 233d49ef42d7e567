package com.kwai.opensdk.login.request;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiLoginListenerType;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.view.BaseLoginView;
import com.kwai.opensdk.view.LiveService;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.common.util.ThreadUtil2;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.request.app.AppLoginRequest;
import com.kwai.opensdk.login.request.h5.H5LoginRequest;
import com.kwai.opensdk.login.request.h5.H5LoginView;

import java.util.List;

/**
 * 游戏方登录Request
 * <p>
 * 通过此接口完成授权登录
 */
public class GameLoginRequest {
    private String appId;
    private String signature;
    private String requestId;
    /**
     * Defaults to H5, but both constructors overwrite it with the passed value, so callers must
     * not pass null: login calls loginType.equals on it.
     */
    private KwaiLoginType loginType = KwaiLoginType.H5;
    private String extra;

    public GameLoginRequest(String appId, String signature, String requestId, KwaiLoginType loginType) {
        this.appId = appId;
        this.signature = signature;
        this.requestId = requestId;
        this.loginType = loginType;
    }
    /**
     * Same as the four-argument constructor but also keeps extra, which startLogin hands to the
     * app or H5 request; the other constructor leaves it null.
     */
    public GameLoginRequest(String appId, String signature, String requestId, KwaiLoginType loginType,String extra) {
        this.appId = appId;
        this.signature = signature;
        this.requestId = requestId;
        this.loginType = loginType;
        this.extra=extra;
    }

    /**
     * Posts one onFail per listener to the main looper, so the callbacks run on the UI thread
     * wherever this is called from; a null or empty list means nothing is reported, and the code
     * is always LOGIN_FAIL_NO_ACTIVITY with type APP_OR_PHONE.
     */
    private void notifyLoginFailed() {
        List<ILoginListener> loginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (loginListenerList != null && loginListenerList.size() > 0) {
            final Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener listener : loginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(ResultCode.LOGIN_FAIL_NO_ACTIVITY, " login fail not activity to start kwai", KwaiLoginListenerType.APP_OR_PHONE);
                    }
                });
            }
        }
    }

    /**
     * Writes the login parameters into the caller's bundle through the fillBundle of
     * AppLoginRequest or H5LoginRequest; the APP branch also records the activity's package name,
     * and any other type leaves the bundle untouched.
     */
    public void startLogin(Activity activity, Bundle builder) {
        switch (loginType) {
            case APP:
            {
                AppLoginRequest request =  new AppLoginRequest(appId,signature,requestId,extra);
                request.setPackageName(activity.getPackageName());
                request.fillBundle(builder);
                break;
            }
            case H5:
            {
                H5LoginRequest request = new H5LoginRequest(appId,signature,requestId,extra);
                request.fillBundle(builder);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 登录
     *
     * @param activity activity
     * @return always true
     */
    public boolean login(final Activity activity) {
        // Everything happens inside this posted runnable, so the returned true says nothing about
        // whether a login started; failures surface only through notifyLoginFailed.
        ThreadUtil2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = null;
                    if (loginType.equals(KwaiLoginType.APP)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://authorization"));
                        Bundle bundle = new Bundle();
                        startLogin(activity, bundle);
                        intent.putExtras(bundle);
                    } else if (loginType.equals(KwaiLoginType.H5)) {
                        intent = new Intent();
                        Bundle builder = new Bundle();
                        startLogin(activity, builder);
                        intent.putExtras(builder);

                        // The H5 view reads its URL and request code back from this intent's
                        // extras, so startLogin must fill the bundle before the view is
                        // constructed.
                        BaseLoginView loginView = new H5LoginView(activity, intent);
                        loginView.setRequestCode(1000);
                        // Reuses the existing LiveService if there is one, otherwise creates one
                        // from this activity.
                        LiveService liveService = LiveService.getInstance();
                        if (liveService == null) {
                            liveService = LiveService.create(activity);
                        }
                        liveService.show(loginView);
                        // The H5 branch ends here and never reaches startActivityForResult or the
                        // ActivityNotFoundException handling below.
                        return;
                    } else {
                        return;
                    }
                    try {
                        if (activity.isFinishing()) {
                            Logger.e("GameKwaiLoginRequest", "Please don't finish activity");
                            notifyLoginFailed();
                            return;
                        }
                        // Launches with request code 0; the fade-in animation id is looked up by
                        // resource name, and 0 as the second argument means no exit animation.
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(ResourceUtil.getAnimId(activity, "kwai_fade_in"), 0);
                    } catch (ActivityNotFoundException e) {
                        Logger.e("GameKwaiLoginRequest", "Kwai activity not found");
                        notifyLoginFailed();
                    }
                } else {
                    notifyLoginFailed();
                }
            }
        });
        return true;
    }
}
