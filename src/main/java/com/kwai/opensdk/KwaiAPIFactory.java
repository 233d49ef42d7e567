/*
 * Holds the SDK's process-wide state in static fields and hands out IKwaiAPI instances. init must
 * run first: it stores the application context, app id and logger, reloads any saved open-service
 * token and game token from TokenStorage, and hooks activity lifecycle callbacks; every method
 * that calls ensureInitialized throws IllegalStateException before then. KwaiAPIImpl feeds results
 * back through saveOpenServiceToken, onGetGameToken and markLoginSuccess, and reads the listener
 * lists and the weakly held login and live handlers to deliver them. logout clears both tokens and
 * their stored copies, but only when the in-memory logged-in flag is set.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.opensdk.common.ActivityCallbacks;
import com.kwai.opensdk.common.AppLifecycleHelper;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.globalconfig.GlobalConfig;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.ILog;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.TokenStorage;
import com.kwai.opensdk.live.LiveHandler;
import com.kwai.opensdk.login.LoginHandler;
import com.kwai.opensdk.login.request.callback.LoginCallbackData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class KwaiAPIFactory {

    public static final String CHANNEL_NAME = "kwai";
    /**
     * Registered listeners. The add methods reject null and duplicates, the remove methods ignore
     * null, and all of them run under the class lock; the getClient...List getters return these
     * lists themselves.
     */
    private static List<ILoginListener> loginListeners = new ArrayList<>(1);
    private static List<ILiveListener> liveListeners = new ArrayList<>(1);
    private static List<IWatchLiveListener> watchLiveListeners = new ArrayList<>(1);

    /**
     * Defaults to true until init overwrites it; read through iSDebug.
     */
    private static boolean debugEnabled = true;
    private static String appId;
    private static Context context;
    /**
     * Only markLoginSuccess sets this and only logout clears it. init does not restore it, so
     * after a restart isLogin reports false even when tokens were reloaded from storage.
     */
    private static boolean loggedIn = false;
    private static String openServiceToken;
    /**
     * Current game token. It is replaced only by onGetGameToken, with a token whose id and token
     * strings are both non-empty, and it is nulled by logout.
     */
    private static GameToken gameToken;

    /**
     * Held weakly so the registry does not keep a handler alive; getLoginHandler and
     * getLiveHandler return null once the reference is cleared or collected.
     */
    private static WeakReference<LoginHandler> loginHandler;
    private static WeakReference<LiveHandler> liveHandler;

    private KwaiAPIFactory() {
    }

    static LoginHandler getLoginHandler() {
        if (loginHandler != null) {
            return loginHandler.get();
        }
        return null;
    }

    /**
     * Ignores null and any listener already present by equals, so registering twice still delivers
     * each result once.
     */
    static synchronized void addLiveListener(final ILiveListener liveListener) {

        if (liveListener == null) {
            return;
        }
        if (liveListeners.contains(liveListener)) {
            return;
        }
        liveListeners.add(liveListener);
    }

    static synchronized void addLoginListener(final ILoginListener loginListener) {
        if (loginListener == null) {
            return;
        }
        if (loginListeners.contains(loginListener)) {
            return;
        }
        loginListeners.add(loginListener);
    }

    static synchronized void addWatchLiveListener(final IWatchLiveListener watchLiveListener) {
        if (watchLiveListener == null) {
            return;
        }
        if (watchLiveListeners.contains(watchLiveListener)) {
            return;
        }
        watchLiveListeners.add(watchLiveListener);
    }

    /**
     * Keeps the token in memory and persists it with the open id under the channel name, using the
     * context stored by init; a null argument changes nothing.
     */
    static void saveOpenServiceToken(LoginCallbackData data) {
        if (data != null) {
            openServiceToken = data.getOpenServiceToken();
            TokenStorage.saveOpenServiceToken(
                    context,
                    CHANNEL_NAME,
                    data.getOpenServiceToken(),
                    data.getOpenId());
        }
    }

    static LiveHandler getLiveHandler() {
        if (liveHandler != null) {
            return liveHandler.get();
        }
        return null;
    }

    /**
     * Removes by equals; null or an unregistered listener leaves the list unchanged.
     */
    static synchronized void removeLiveListener(final ILiveListener liveListener) {
        if (liveListener == null) {
            return;
        }
        liveListeners.remove(liveListener);
    }

    static synchronized void removeLoginListener(final ILoginListener loginListener) {
        if (loginListener == null) {
            return;
        }
        loginListeners.remove(loginListener);
    }

    static synchronized void removeWatchLiveListener(final IWatchLiveListener watchLiveListener) {
        if (watchLiveListener == null) {
            return;
        }
        watchLiveListeners.remove(watchLiveListener);
    }

    // 判断当前手机是否安装了快手，若安装返回true，否则返回false
    static boolean isKwaiAppInstalledOnDevice() {
        // Throws IllegalStateException if init has not run.
        ensureInitialized();
        return AppUtils.isKwaiAppInstalled(context);
    }

    /**
     * Each call builds a new KwaiAPIImpl bound to the application context. Instances hold no other
     * state, so all of them share this class's static fields.
     */
    public static IKwaiAPI createKwaiAPI() {
        ensureInitialized();
        return new KwaiAPIImpl(context);
    }

    // 设置登录状态，标识成功登录
    static void markLoginSuccess() {
        // Sets the flag that isLogin reads and that logout requires; tokens are not touched here.
        loggedIn = true;
        Logger.debug("KwaiAPIFactory", "onLoginSuccessAndReport" + getGameToken());
    }

    // 清理登录状态，游戏需要重新登录（openServiceToken和gameToken都被清除）
    static boolean logout() {
        // When the flag is not set, this returns false and clears nothing, so tokens that init
        // loaded stay in place.
        if (loggedIn) {
            loggedIn = false;
            openServiceToken = null;
            gameToken = null;
            // Asks TokenStorage to clear the entries kept under the channel name as well as the
            // in-memory copies above.
            TokenStorage.clear(context, CHANNEL_NAME);
            return true;
        }
        return false;
    }

    /**
     * context is assigned only by init, so null here means init was never called.
     */
    private static void ensureInitialized() {
        if (context == null) {
            throw new IllegalStateException(
                    "Kwai API must be initialized first when launching the app.");
        }
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns the live list, not a copy; KwaiAPIImpl iterates the login list to notify listeners.
     */
    public static List<ILiveListener> getClientLiveListenerList() {
        return liveListeners;
    }

    public static List<ILoginListener> getClientLoginListenerList() {
        return loginListeners;
    }

    public static List<IWatchLiveListener> getClientWatchListenerList() {
        return watchLiveListeners;
    }

    public static Context getContext() {
        return context;
    }

    public static GameToken getGameToken() {
        return gameToken;
    }

    // 获取快手App支持的SDK API级别，大于1表示支持最新版本api
    public static int getKwaiAppSupportAPILevel() {
        ensureInitialized();
        return AppUtils.getKwaiAppSupportAPILevel(context);
    }

    public static String getOpenServiceToken() {
        return openServiceToken;
    }

    /**
     * Fixed version string reported by getSdkVersion.
     */
    public static String getVersion() {
        return "2.0.10";
    }

    // 判断是否为debug状态
    public static boolean iSDebug() {
        return debugEnabled;
    }

    /**
     * Must be called before createKwaiAPI or any check that calls ensureInitialized. Order matters
     * here: context is assigned before the two TokenStorage loads that read it.
     */
    public static void init(Application application,
                            String appId,
                            boolean debugEnabled,
                            ILog log,
                            GlobalConfigListener globalConfigListener) {
        Logger.setLog(log);
        KwaiAPIFactory.debugEnabled = debugEnabled;
        KwaiAPIFactory.context = application.getApplicationContext();
        KwaiAPIFactory.appId = appId;
        // Restores tokens saved in earlier sessions; loggedIn stays false.
        openServiceToken = TokenStorage.loadOpenServiceToken(context, CHANNEL_NAME);
        gameToken = TokenStorage.getGameToken(context, CHANNEL_NAME);

        application.registerActivityLifecycleCallbacks(ActivityCallbacks.getInstance());
        AppLifecycleHelper.getInstance().init(application);
        GlobalConfig.setListener(globalConfigListener);
    }

    /**
     * 获取快手是否登录
     *
     * @return 快手是否登录
     */
    public static boolean isLogin() {
        return loggedIn;
    }

    /**
     * Accepts a token only if it is non-null and both its game token and game id are non-empty;
     * otherwise the current token is kept. An accepted token is stamped with the login scope
     * string from KwaiScopes before it is persisted, so the stored scope reflects the global
     * config at that moment.
     */
    public static void onGetGameToken(GameToken gameToken) {
        if (gameToken != null && !TextUtils.isEmpty(gameToken.getGameToken())
                && !TextUtils.isEmpty(gameToken.getGameId())) {
            KwaiAPIFactory.gameToken = gameToken;
            gameToken.setScope(KwaiScopes.getLoginScope());
            TokenStorage.saveGameToken(context, gameToken, CHANNEL_NAME);
        }
    }

    /**
     * Null or empty ids are ignored, keeping the value set by init.
     */
    public static void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            KwaiAPIFactory.appId = appId;
        }
    }

    // 注册LiveHandler
    public static void setLiveHandler(LiveHandler liveHandler) {
        // Null clears the existing weak reference instead of replacing it, so getLiveHandler then
        // returns null.
        if (liveHandler == null) {
            if (KwaiAPIFactory.liveHandler != null) {
                KwaiAPIFactory.liveHandler.clear();
            }
        } else {
            KwaiAPIFactory.liveHandler = new WeakReference<>(liveHandler);
        }
    }

    // 注册LoginHandler
    public static void setLoginHandler(LoginHandler loginHandler) {
        if (loginHandler == null) {
            if (KwaiAPIFactory.loginHandler != null) {
                KwaiAPIFactory.loginHandler.clear();
            }
        } else {
            KwaiAPIFactory.loginHandler = new WeakReference<>(loginHandler);
        }
    }

    // 判断当前app的签名以及包名是否有效，无效返回false
    public static boolean validateApp() {
        // Used by sendRequest before app-login requests and by KwaiAPIImpl.checkCallerPackage on
        // incoming callbacks; throws IllegalStateException before init.
        ensureInitialized();
        return AppUtils.validateApp(context);
    }

}
