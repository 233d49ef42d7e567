/*
 * Connects the crash-reporting interface to the Bugly SDK. init reads the app id, report options
 * and app version from configuration, builds a UserStrategy with a crash callback, starts
 * CrashReport and then tags reports with the logged-in user's openID. When Bugly handles a crash,
 * the callback adds the text attachment from MSDKCrash under the key "extmsg" and returns its
 * binary attachment as extra data. The remaining methods forward log lines, user key/value pairs,
 * the user id and caught exceptions to Bugly. init is the only method here that calls
 * CrashReport.initCrashReport.
 */
package com.tencent.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface {

    //log level
    private static final int LogLevelSilent     = 0;
    /**
     * Levels 1 to 5 map onto BuglyLog e/w/i/d/v in logInfo. LogLevelSilent has no case there, so
     * level 0 and any value outside 1 to 5 never reach Bugly.
     */
    private static final int LogLevelError      = 1;
    private static final int LogLevelWarn       = 2;
    private static final int LogLevelInfo       = 3;
    private static final int LogLevelDebug      = 4;
    private static final int LogLevelVerbose    = 5;

    private static final String MSDK_BUGLY_CHANNEL = "Bugly";
    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    /**
     * Read through IT.getDebugConfig in init; the boolean it yields becomes the debug flag passed
     * to CrashReport.initCrashReport.
     */
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";
    /**
     * Passed to setAppReportDelay, so the strategy carries a 5000 ms report delay.
     */
    private static final long BUGLY_REPORT_DELAY = 5000L; // ms

    @Override
    public void init() {

        MSDKLog.d("init invoked");
        String appId = IT.getConfig(BUGLY_APP_ID, "");
        // With no app id, init returns before a strategy is built, so Bugly is not started and no
        // user id is set.
        if(IT.isEmpty(appId)){
            MSDKLog.e("Bugly init failed, need app id");
            return ;
        }

        // The application context comes from the current activity, so
        // MSDKPlatform.getActivityCur() must be non-null when init runs.
        Context appContext = MSDKPlatform.getActivityCur().getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);

        // Defaults to false, so the error callback stays open unless the config key is set to
        // true.
        boolean closeError = IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false);
        strategy.setCloseErrorCallback(closeError);

        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {

                String typeName = "unknown";

                // A crash type matching none of the four cases keeps "unknown"; typeName is used
                // only in the log line below.
                switch (crashType) {
                    case CRASHTYPE_JAVA_CRASH:
                        typeName = "JAVA_CRASH";
                        break;
                    case CRASHTYPE_JAVA_CATCH:
                        typeName = "JAVA_CATCH";
                        break;
                    case CRASHTYPE_NATIVE:
                        typeName = "JAVA_NATIVE";
                        break;
                    case CRASHTYPE_U3D:
                        typeName = "JAVA_U3D";
                        break;
                }

                MSDKLog.d("Crash happen type : " + crashType + ", typeName : " + typeName + ", errorType : "+
                       errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);

                // The base implementation's map may be null; replacing it with an empty HashMap
                // lets the put below run and keeps the return value non-null.
                Map<String, String> extraInfo = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (extraInfo == null) {
                    extraInfo = new HashMap<>();
                }

                //report attach message
                try {
                    String extraMessage = MSDKCrash.attachmentMessageForException();

                    // An empty message adds no "extmsg" entry. Any exception from building the
                    // attachment is logged and the map is still returned, so the crash report goes
                    // ahead without it.
                    if(extraMessage.length() > 0){
                        MSDKLog.d("bugly extra message report ok, message : " + extraMessage);
                        extraInfo.put("extmsg", extraMessage);
                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }
                } catch (Exception e){
                    MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }

                return extraInfo;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {

                //report binary data
                try
                {
                    // A null or empty attachment, or an exception, yields null, and Bugly then
                    // gets no binary data for this crash.
                    byte[] extraDatas = MSDKCrash.attachmentForException();

                    if(extraDatas != null && extraDatas.length > 0){
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                        return extraDatas;
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                        return null;
                    }
                }catch(Exception e)
                {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                    return null;
                }
            }
        });


        //set app version
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        // A configured BUGLY_APP_VERSION wins; otherwise the version comes from the package, e.g.
        // versionName "2.3" with versionCode 45 gives "2.3.45".
        if(IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        }else {
            //get version from package
            String defaultVersion = getAppVersionNameAndCode(appContext);
            strategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        //set app channel
        boolean debug = IT.getDebugConfig(BUGLY_LOG_ENABLE, false);

        // The channel id comes from configuration, with an empty string as the default.
        strategy.setAppChannel(IT.getConfigChannelID(""));

        // Every strategy setting above, including the crash callback, is made before the strategy
        // is handed over here.
        CrashReport.initCrashReport(appContext, appId, debug, strategy);

        //set user id
        String uid = getOpenId();
        MSDKLog.d("Bugly setUserId with: "+uid);
        setUserId(uid);

        // Reports this plugin under the "Bugly" channel together with the version the Bugly SDK
        // reports for this context.
        IT.reportPlugin("5.10.000.2484", MSDK_BUGLY_CHANNEL, CrashReport.getBuglyVersion(appContext),null,null);

    }

    @Override
    public void logInfo(int logLevel, String logTag, String message) {

        MSDKLog.d("logInfo invoked, level : " + logLevel + ", tag : " + logTag + ", log : " + message);

        switch (logLevel) {
            case LogLevelError:
                BuglyLog.e(logTag, message);
                break;
            case LogLevelWarn:
                BuglyLog.w(logTag, message);
                break;
            case LogLevelInfo:
                BuglyLog.i(logTag, message);
                break;
            case LogLevelDebug:
                BuglyLog.d(logTag, message);
                break;
            case LogLevelVerbose:
                BuglyLog.v(logTag, message);
                break;

        }
    }

    @Override
    public void setUserValue(String key, String value) {

        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        CrashReport.putUserData(MSDKPlatform.getActivity().getApplicationContext(), key, value);

    }

    @Override
    public void setUserId(String userId) {

        // Null becomes "", so CrashReport.setUserId always receives a string.
        if(userId == null) {
            userId = "";
        }

        CrashReport.setUserId(userId);
        MSDKLog.d("set user id as " + userId);
    }

    /**
     * Builds "name.code" from the package info. If the name is missing it returns "1.0", and if
     * the code is 0 it returns the name alone, e.g. "2.3".
     */
    private String getAppVersionNameAndCode(Context context){

        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        String versionName = "";

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        }catch(PackageManager.NameNotFoundException nnfe){
            MSDKLog.d( " getAppVersionNameAndCode exception : " + nnfe.getMessage());
        }

        // This also covers NameNotFoundException, because versionName then stays "" and the result
        // falls back to "1.0".
        if(IT.isEmpty(versionName))
        {
            MSDKLog.e( " BuglyCrash versionName is null, plz check! ");
            return "1.0";
        }

        if(versionCode != 0){
            return  versionName+"."+versionCode;
        }

        return versionName;
    }

    /**
     * Returns the openID of the current login result, or "" when there is no login result or its
     * openID is empty, so the result is never null.
     */
    private String getOpenId() {

        String uid = null;

        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
            uid = loginRet.openID;
        }
        if (uid == null) {
            return "";
        }
        return uid;
    }

    @Override
    public void reportException(int category, String errorType, String errorMessage, String errorStack, HashMap<String, String> extraInfo) {
        MSDKLog.d("Bugly Crash reportException type : " + category + " , exceptionName : "+ errorType + " , exceptionMsg : "
                + errorMessage + " , exceptionStack : " + errorStack + " , extInfo : " + extraInfo);
        // The caller's category and extraInfo map are passed to postException as given.
        CrashReport.postException(category, errorType, errorMessage, errorStack, extraInfo);
    }

}
