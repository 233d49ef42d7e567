/*
 * Carries out most public SDK calls behind a lazily created singleton. init runs setupApplication
 * once per process (context, main handler, lifecycle callbacks, setup tasks, ISdk and plugin
 * app-create hooks, then any stored Config), stores the init listener, reports the channel, starts
 * ISdk and each IPlugin with the activity, and calls InitFinisher.finish. Login, logout, refresh
 * and auto-login each pass checkInit, which throws until the application context is set, then
 * delegate to UserPlugin. Config values live in ConfigManager.sConfig, and the app id reaches the
 * properties and ISdk only after setup.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.listener.AllinLogoutListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.manager.AppForegroundStatusManager;
import com.kwai.opensdk.allin.internal.manager.ConfigManager;
import com.kwai.opensdk.allin.internal.manager.InitFinisher;
import com.kwai.opensdk.allin.internal.manager.PluginsManager;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IPlugin;
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.setup.SetupTasks;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;
import com.kwai.opensdk.allin.internal.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * sdk action real logic put here
 */

public class SdkCore {
    private static SdkCore instance;
    /**
     * Static, so setup state is shared by the whole process rather than by the instance.
     */
    private static boolean initialized;
    /**
     * Cached channel name, filled by initThirdSdk or lazily by getChannel.
     */
    private static String channel;

    /**
     * Bound to the main looper, so sdk.onInit runs on the UI thread whichever thread posts; only
     * messages with what == 100 are acted on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                ISdk sdk = PluginsManager.getInstance()
                        .getPluginInstance(ISdk.class);
                if (sdk != null) {
                    sdk.onInit();
                    Flog.d("AllInSDKClient", "申请权限后初始化");
                }

            }
        }
    };

    /**
     * Returns false, so init never calls checkPermissions; checkResult stays true and ISdk and the
     * plugins are started at once.
     */
    private boolean shouldCheckPermission() {
        return false;
    }

    /**
     * A null activity throws before any setup. A null listener throws only after setupApplication
     * and initMain have run, so that setup stays done. force is copied into Constant.DEBUG.
     */
    public void init(Activity mainActivity, boolean force, AllInInitListener listener) {
        if (mainActivity == null) {
            throw new IllegalStateException("init need main activity");
        } else {
            Constant.DEBUG = force;
            this.setupApplication(mainActivity.getApplication());
            Flog.d("AllInSDKClient", "call init");
            GlobalData.initMain(mainActivity);

            //noinspection ConstantConditions
            if (listener == null) {
                Flog.d("init", "init fail:allInSdkListener is null");
                throw new IllegalArgumentException("AllInSdkListener can not be null");
            } else {
                GlobalData.setAllInSdkListener(listener);
                // The context comes from setupApplication; if it is still null, the listener gets
                // ERROR_CODE_SDK_SETUP_ERROR (-1006) and no plugin is started.
                if (GlobalData.getContext() != null) {
                    UserPlugin.getInstance().init();
                    // onSuccess is called before ISdk and the plugins start. Without an ISdk
                    // plugin getChannel returns "ks", so onSuccess("ks") is called; an ISdk whose
                    // channel is empty leads to no onSuccess call.
                    if (!TextUtils.isEmpty(getChannel())) {
                        GlobalData.getAllInSdkListener().onSuccess(getChannel());
                    }

                    ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
                    boolean checkResult = true;
                    if (shouldCheckPermission()) {
                        checkResult = SdkCore.checkPermissions();
                    }

                    if (checkResult) {
                        if (sdk != null) {
                            sdk.onInit();
                        }

                        // Each IPlugin gets onInitWithActivity only after sdk.onInit.
                        List<IPlugin> pluginList = PluginsManager.getInstance().getPluginList(IPlugin.class);
                        if (pluginList.size() > 0) {
                            for (IPlugin plugin : pluginList) {
                                plugin.onInitWithActivity();
                            }
                        }
                    }
                } else {
                    Flog.d("init", "init fail:Application in null");
                    GlobalData.getAllInSdkListener().onError(Code.ERROR_CODE_SDK_SETUP_ERROR, "Application in null");
                }
            }

            // Reached on both the success and the missing-context path, but not when an exception
            // was thrown above.
            InitFinisher.finish();
            Flog.d("init", "init end");
        }
    }

    /**
     * Uses the last activity tracked by ActivityLifeCycleManager, not the one passed to init; with
     * none tracked it returns false. Below Android M (API 23) it returns true. Otherwise it
     * requests only the missing ones: if just the two storage permissions are denied, a two-entry
     * array is requested with type INIT_PERMISSION and false is returned.
     */
    public static boolean checkPermissions() {
        Flog.d("permission", "check");
        Activity mainActivity = ActivityLifeCycleManager.getInstance()
                .getLastActivity();
        if (mainActivity != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            } else {
                String[] permissions = new String[]{
                        "android.permission.INTERNET",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                };
                ArrayList<String> permissionDenies = new ArrayList<>(permissions.length);

                for (String s : permissions) {
                    if (!PermissionUtil.checkPermission(s)) {
                        permissionDenies.add(s);
                    }
                }

                if (permissionDenies.size() > 0) {
                    Flog.d("perimission", "not have:" + permissionDenies.toString());
                    PermissionUtil.requestPermissions(mainActivity,
                            permissionDenies.toArray(new String[permissionDenies.size()]),
                            PermissionUtil.PermissionType.INIT_PERMISSION);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            Flog.d("permission", "activity is null");
            return false;
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get a single instance.
     */
    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }

        return instance;
    }



    /**
     * Throws IllegalStateException through checkInit before init, then logs in with type CHANNEL.
     */
    public void login2(AllInUserListener listener) {
        checkInit();
        UserPlugin.getInstance().login(listener, UserLoginType.CHANNEL,false);
    }

    public void logout(AllinLogoutListener listener) {
        checkInit();
        UserPlugin.getInstance().logout(listener);
    }

    public void refreshToken2(AllInUserListener listener) {
        checkInit();
        UserPlugin.getInstance().refreshToken(listener);
    }

    public void autoLogin2(AllInUserListener listener) {
        checkInit();
        UserPlugin.getInstance().autoLogin(listener);
    }

    /**
     * Does not call checkInit, so it can be called before init.
     */
    public AccountModel getAccount() {
        return UserPlugin.getInstance().getAccountModel();
    }

    /**
     * Shared by login, logout, refresh and auto-login, though its message mentions only login.
     */
    private void checkInit() {
        if (GlobalData.getContext() == null) {
            Flog.e("checkInit", "login cancel,  allin sdk not init");
            throw new IllegalStateException("login cancel,  allin sdk not init");
        } else {
            Flog.d("checkInit", "check success");
        }
    }

    /**
     * AllInSDKClient calls this before the checkInit of each user action, so a missing app id
     * throws RuntimeException even when init has run.
     */
    public void checkAppId() {
        if (TextUtils.isEmpty(DataUtil.getAppId())) {
            throw new RuntimeException("kwai_app_id is null,please set before Application -> onCreate() ");
        }
    }

    private void setupApplication(Context context) {
        // initialized is set only after the setup steps, so an exception part-way through leaves it
        // false and the next init repeats every step. It is set before a config given earlier is
        // applied, so that config reaches the properties and the sdk plugin.
        if (!initialized) {


            // Only the application listener list is cleared here; activity lifecycle listeners are
            // kept.
            GlobalData.clean();
            GlobalData.setContext((Application) context.getApplicationContext());
            GlobalData.setMainThreadHanlder(new Handler(Looper.getMainLooper()));
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
            SetupTasks.start();
            // Runs before notifyAppCreate, so ISdk.initSDK has run and the channel is cached when
            // plugins receive onAppCreate.
            this.initThirdSdk((Application) context.getApplicationContext());
            this.notifyAppCreate((Application) context.getApplicationContext());
            initialized = true;
            if (ConfigManager.sConfig!=null) {
                setupConfig(ConfigManager.sConfig);
            }
        }

    }

    /**
     * A valid cached channel is returned directly. Otherwise the ISdk value is cached, even when
     * empty, and returned; with no ISdk plugin "ks" is returned without being cached.
     */
    public static String getChannel() {
        if (NoneUtil.isValidString(channel)){
            return channel;
        }else{
            ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if(sdk!=null){
                channel = sdk.getChannel();
                return channel;
            }else{
                return "ks";
            }
        }
    }

    private void initThirdSdk(Application application) {
        ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (sdk != null) {
            sdk.initSDK(application);
            channel = sdk.getChannel();
            Flog.d("init", "channel:" + channel);
        }

        Flog.d("init", "instantiateThirdSDK");
    }

    private void notifyAppCreate(Application application) {
        List<IPlugin> pluginList = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (pluginList.size() > 0) {
            for (IPlugin plugin : pluginList) {
                plugin.onAppCreate(application);
            }
        }
    }

    /**
     * A null config is ignored. Before setup the config is only stored, and setupApplication
     * applies it again once initialized is true.
     */
    public void setupConfig(Config config) {
        if(config!=null){
            ConfigManager.setConfig(config);
            // once the application is set up, push the app id to the loaded properties and the sdk plugin
            if (!TextUtils.isEmpty(config.getAppId())  && initialized) {
                // getProperties loads the properties file first if not yet loaded, so this app id
                // overrides any kwai_app_id value from the file.
                GlobalData.getProperties().put("kwai_app_id",config.getAppId());

                ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
                if (sdk!=null){
                    sdk.onSetAppId();
                    Flog.d("AllInSDKClient", "设置了appid");
                }
            }
        }
    }

    /**
     * Changes the stored config in place, or stores a new Config holding only the scopes, with a
     * null app id.
     */
    public void setScopes(List<String> scopeList) {
        if (ConfigManager.sConfig!=null){
            ConfigManager.sConfig.setScope(scopeList);
        }else {
            Config tempConfig = new Config();
            tempConfig.setScope(scopeList);
            ConfigManager.setConfig(tempConfig);
        }

    }

    /**
     * Same pattern as setScopes; true is stored as the disable flag.
     */
    public void setMobileLogin(boolean disableMobileLogin) {
        if (ConfigManager.sConfig!=null){
            ConfigManager.sConfig.setMobileLogin(disableMobileLogin);
        }else {
            Config tempConfig = new Config();
            tempConfig.setMobileLogin(disableMobileLogin);
            ConfigManager.setConfig(tempConfig);
        }

    }

}
