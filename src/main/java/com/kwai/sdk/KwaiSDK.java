/*
 * Adapts the Kwai open SDK to the all-in plugin interface ISdk. onInit configures KwaiAPIFactory
 * with a GlobalConfigListener that answers from ConfigManager, DataUtil and Constant and hands
 * over the HTTP, JS-bridge and log adapters below. It then creates the shared static sApi and
 * registers one login listener. The static login, loginV2, refreshToken, autoLogin and logoff
 * entry points pick an activity from ActivityLifeCycleManager and call sApi. Their outcomes reach
 * AllInServer either directly, for local failures, or through that listener. Only refreshToken and
 * autoLogin check sApi for null, so onInit or getVersion must run before the other static entry
 * points.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.KwaiLoginListenerType;
import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.client.enums.KwaiGameAccountType;
import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.manager.ConfigManager;
import com.kwai.opensdk.allin.internal.manager.HttpProxyImpl;
import com.kwai.opensdk.allin.internal.manager.TitleBarListener;
import com.kwai.opensdk.allin.internal.manager.WebViewJsBridgeProxyManager;
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.globalconfig.HttpProxy;
import com.kwai.opensdk.common.globalconfig.JSBridgeProxy;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;
import com.kwai.opensdk.common.util.ILog;
import com.kwai.opensdk.login.KwaiLoginType;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

public class KwaiSDK implements ISdk {
    private static final String TAG = "KwaiSDK";
    private static final String CHANNEL = "ks";
    /**
     * Shared by every instance and by the static entry points; created by initKwaiSDK or
     * getVersion, whichever runs first, and never replaced once set.
     */
    private static IKwaiAPI sApi;
    /**
     * Written only in initKwaiSDK, which reassigns and re-registers it on every call.
     */
    private static ILoginListener sLoginListener;
    /**
     * Every JS-bridge callback from the web views is forwarded to this one manager instance.
     */
    private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();
    /**
     * Handed to the Kwai SDK through getJsBridgeProxy. jsParser and onPageLoaded store the
     * WebViewTitleBarListener they receive, but give the manager the mTitleBarListener wrapper
     * instead. Title bar calls therefore reach whichever listener was stored most recently.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {
        private WebViewTitleBarListener mOpensdkListener;
        private TitleBarListener mTitleBarListener = new TitleBarListener() {
            @Override
            public void setRightBtnText(String txt, View.OnClickListener listener) {
                // mOpensdkListener stays null until jsParser or onPageLoaded has run, so title bar
                // calls made before that are dropped.
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightBtnText(txt, listener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean visible) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightRedDotVisible(visible);
                }
            }
        };

        @Override
        public boolean jsParser(WebView webView, WebViewTitleBarListener listener, Activity activity, String method, String extraInfo) {
            mOpensdkListener = listener;
            return manager.jsParser(webView, mTitleBarListener, activity, method, extraInfo);
        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
            manager.onActivityResult(webView, activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            manager.onRequestPermissionsResult(webView, activity, requestCode, permissions, grantResults);
        }

        @Override
        public void onDestory(String url) {
            manager.onDestory(url);
        }

        @Override
        public void syncCookie(String url) {
            manager.syncCookie(url, true);
        }

        @Override
        public void onBackPressed(WebView webView, Activity activity) {
            manager.onBackPress(webView, activity);
        }

        @Override
        public void onPageLoaded(WebView webView, WebViewTitleBarListener listener) {
            mOpensdkListener = listener;
            manager.onPageLoaded(webView, mTitleBarListener);
        }
    };
    /**
     * Routes HTTP requests from the Kwai SDK through HttpProxyImpl; each method returns whatever
     * string the matching static method returns.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {
        @Override
        public String get(String url, Map<String, String> headers, Map<String, String> params) {
            return HttpProxyImpl.get(url, headers, params);
        }

        @Override
        public String postData(String url, Map<String, String> headers, String data, Map<String, String> params) {
            return HttpProxyImpl.postData(url, headers, data, params);
        }

        @Override
        public String postFrom(String url, Map<String, String> headers, Map<String, String> params) {
            return HttpProxyImpl.postFrom(url, headers, params);
        }

        @Override
        public String postFormJSON(String url, Map<String, String> headers, Map<String, String> params) {
            return HttpProxyImpl.postFormJSON(url, headers, params);
        }
    };
    /**
     * Passes Kwai SDK log output into Flog with the caller's tag and message unchanged.
     */
    private ILog mLog = new ILog() {
        @Override
        public void v(String tag, String msg) {
            Flog.v(tag, msg);

        }

        @Override
        public void d(String tag, String msg) {
            Flog.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Flog.i(tag, msg);

        }


        @Override
        public void w(String tag, String msg) {
            Flog.w(tag, msg);

        }

        @Override
        public void e(String tag, String msg) {
            Flog.e(tag, msg);

        }
    };

    /**
     * Configures the factory, makes sure sApi exists, and registers the listener through which
     * Kwai login results flow back to AllInServer.
     */
    private void initKwaiSDK() {
        Flog.d(TAG, "initSDK");

        // The third argument is a fixed false. The listener reads ConfigManager, DataUtil and
        // Constant each time one of its methods is called, rather than capturing values here.
        KwaiAPIFactory.init(GlobalData.getContext(), DataUtil.getAppId(), false, mLog, new GlobalConfigListener() {
            @Override
            public boolean isUE4Engine() {
                return ConfigManager.isUE4Engine();
            }

            @Override
            public boolean isCertForce() {
                return ConfigManager.isCertForce();
            }

            @Override
            public boolean isCertRequired() {
                return ConfigManager.isCertRequired();
            }

            @Override
            public Collection<String> getTempScope() {
                return ConfigManager.getTempScope();
            }

            @Override
            public void onGetAdultResult(int i) {

            }

            @Override
            public boolean needAntiAddiction() {
                return ConfigManager.needAntiAddiction();
            }

            @Override
            public String getAllInSDKVersion() {
                return DataUtil.getSDKVersion();
            }

            @Override
            public boolean isTestEnv() {
                return Constant.isUserTest;
            }

            @Override
            public String getDeviceId() {
                return DataUtil.getDeviceId();
            }

            @Override
            public void onStatistics(String key, Map<String, String> params) {
                SDKReport.report(key, params);
            }

            @Override
            public JSBridgeProxy getJsBridgeProxy() {
                return mJSBridgeProxy;
            }

            @Override
            public HttpProxy getHttpProxy() {
                return mHttpProxy;
            }

            @Override
            public boolean needFollowing() {
                return false;
            }
        });
        // Keeps an instance that getVersion may already have created, so sApi is assigned at most
        // once.
        if (sApi == null) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        Flog.d(TAG, "kwai-version :" + sApi.getSdkVersion());
        sLoginListener = new ILoginListener() {
            @Override
            public void onSuccess(GameToken gameToken, KwaiLoginListenerType kwaiLoginListenerType) {
                Flog.d(TAG, " loginResult "
                        + gameToken.getGameId()
                        + " tourist "
                        + gameToken.isTourist()
                        + " isRefresh:"
                        + gameToken.isLoginByRefreshToken()
                        + " loginType "
                        + gameToken.getLoginType());
                //? 统一登录验证
                try {
                    // Packs the token into a JSON string that goes to checkUserInfo along with the
                    // ks channel; result is always 1 on this path.
                    JSONObject result = new JSONObject();
                    result.put("loginByRefreshToken", gameToken.isLoginByRefreshToken());
                    result.put("game_id", gameToken.getGameId());
                    result.put("game_token", gameToken.getGameToken());
                    result.put("token_sign", gameToken.getTokenSign());
                    result.put("result", 1);
                    // Maps the Kwai login type to the all-in account type by ordinal. A token
                    // whose getLoginType equals KwaiLoginType.H5.ordinal() is reported as
                    // KwaiGameAccountType.Mobile.ordinal(), and any other value as App.ordinal().
                    result.put("loginType", gameToken.getLoginType() == KwaiLoginType.H5.ordinal() ? KwaiGameAccountType.Mobile.ordinal() : KwaiGameAccountType.App.ordinal());
                    result.put("open_id", gameToken.getOpenId());
                    // The two flags tell AllInServer whether this success came from a token
                    // refresh or from auto-login; any other listener type passes false for both.
                    AllInServer.getInstance().checkUserInfo(CHANNEL, KwaiLoginListenerType.REFRESH.equals(kwaiLoginListenerType), KwaiLoginListenerType.AUTO_LOGIN.equals(kwaiLoginListenerType), result.toString());
                } catch (Exception e) {
                    // If building the JSON or the server call throws, the exception is only logged
                    // and no failure is reported from here.
                    Flog.e(TAG, "login onSuccess " + e.getMessage());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg, KwaiLoginListenerType kwaiLoginListenerType) {
                Flog.v(TAG, " login onFail " + errorCode + " " + ErrorCodeUtils.toAllInErrorCode(errorCode) + " " + errorMsg);
                // The Kwai error code is converted with ErrorCodeUtils.toAllInErrorCode before it
                // reaches AllInServer. The log line shows both the raw and the converted code. The
                // refresh and auto-login flags are derived from the listener type as in onSuccess.
                AllInServer.getInstance().onLoginFail(KwaiLoginListenerType.REFRESH.equals(kwaiLoginListenerType),
                        KwaiLoginListenerType.AUTO_LOGIN.equals(kwaiLoginListenerType), ErrorCodeUtils.toAllInErrorCode(errorCode), errorMsg);
            }
        };
        sApi.registerLoginListener(sLoginListener);
    }

    @Override
    public void onInit() {
        this.initKwaiSDK();
    }

    public static void login() {

        // Prefers the most recent activity and falls back to the main activity. If neither passes
        // NoneUtil.isValidActivity, it reports -1002 with both flags false instead of opening the
        // login UI.
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            activity = GlobalData.getMainActivity();
        }
        if (!NoneUtil.isValidActivity(activity)) {
            Flog.v(TAG, " login cancel , lastActivity is null" + activity);
            AllInServer.getInstance().onLoginFail(false, false, -1002, "activity is null");
            return;
        }
        Flog.v(TAG, " show loginActivity");
        sApi.login(activity);
    }


    public static void logoff() {
        // sApi.logoff and the AllInServer logout notice run on AsyncTask's shared serial executor,
        // so this method returns, and logs its end, before logoff has happened.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "login off 调用");
                sApi.logoff();
                AllInServer.getInstance().onLoginOut();
            }
        });
        Flog.v(TAG, " logoff end");
    }

    public static void requestLive(Activity activity, String liveId, String extraString, ILiveListener listener) {
        // A non-null listener is registered on the shared sApi before the request; with null, this
        // call registers nothing.
        if (listener != null) {
            sApi.registerLiveListener(listener);
        }
        sApi.requestLive(activity, liveId, extraString);
    }


    public static void loginV2(UserLoginType type) {
        // Maps PHONE to H5 and CHANNEL to APP; any other type leaves kwaiLoginType null, and null
        // is passed to sApi.login as it is.
        KwaiLoginType kwaiLoginType = null;
        if (type == UserLoginType.PHONE) {
            kwaiLoginType = KwaiLoginType.H5;
        } else if (type == UserLoginType.CHANNEL) {
            kwaiLoginType = KwaiLoginType.APP;
        }
        // APP login needs the Kwai app installed and supporting the API. Without that, the call
        // fails with ERROR_CODE_KWAI_APP_NOT_INSTALL when mobile login is disabled, and otherwise
        // falls back to H5. For example, CHANNEL on a device without the app and with mobile login
        // enabled becomes an H5 login.
        if (KwaiLoginType.APP.equals(kwaiLoginType)) {
            boolean isKwaiAppSupportLogin = sApi.isKwaiAppInstalled() && sApi.isKwaiAppSupportAPI();
            if (!isKwaiAppSupportLogin) {
                if (ConfigManager.isDisableMoblieLogin()) {
                    AllInServer.getInstance().onLoginFail(false, false, Code.ERROR_CODE_KWAI_APP_NOT_INSTALL, "kwai app not install");
                    return;
                } else {
                    kwaiLoginType = KwaiLoginType.H5;
                }
            }
        }

        // Unlike login, this checks only for null or finishing and has no fallback to the main
        // activity.
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null || activity.isFinishing()) {
            AllInServer.getInstance().onLoginFail(false, false, -1002, "activity is null");
            return;
        }

        sApi.login(activity, kwaiLoginType);
    }

    @Override
    public String getVersion() {
        // Creates sApi if it does not exist yet, so this can run before onInit.
        if (sApi == null) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        return sApi.getSdkVersion();
    }

    @Override
    public void onSetAppId() {
        KwaiAPIFactory.setAppId(DataUtil.getAppId());
    }

    @Override
    public void initSDK(Application application) {
        //不需要
    }


    @Override
    public String getChannel() {
        // Same value as CHANNEL, which the login listener passes to checkUserInfo.
        return "ks";
    }

    public static void refreshToken() {
        Flog.d(TAG, "call refresh token");
        // Failures go to onLoginFail with the refresh flag set: ERROR_CODE_SDK_NOT_SET_UP when
        // sApi was never created, and -1002 when the last activity is not valid. There is no
        // main-activity fallback, and a success arrives through the login listener as a REFRESH
        // result.
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                sApi.refreshToken(activity);
            } else {
                AllInServer.getInstance().onLoginFail(true, false, -1002, "activity is null");
            }

        } else {
            AllInServer.getInstance().onLoginFail(true, false, Code.ERROR_CODE_SDK_NOT_SET_UP, " kwai api init fail");
        }
    }


    public static void autoLogin() {
        Flog.d(TAG, "autoLogin");
        // Uses the same failure codes as refreshToken: -1001 without sApi, -1002 without a valid
        // activity. They go to the auto-login listener.
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                sApi.autoLogin(activity);
            } else {
                AllInServer.getInstance().onLoginFail(false, true, -1002, "activity is null");

            }
        } else {
            AllInServer.getInstance().onLoginFail(false, true, Code.ERROR_CODE_SDK_NOT_SET_UP, " kwai api init fail");
        }
    }
}
