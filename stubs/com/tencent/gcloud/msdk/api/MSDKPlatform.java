/*
 * Stand-in for MSDK core, the host that loads this game's MSDK plug-ins (it cannot be had here).
 * It does the host's work: initialize keeps the game activity; Login creates a channel's plug-in
 * (com.tencent.gcloud.msdk.login.<Channel>Login, one per channel) and calls it, keeps the login
 * that IT.onPluginRetCallback stores, opens MSDK's login screen; the "Passport" channel and
 * Account are MSDK's own account service, kept in memory: it issues verification codes (written to
 * the log as the SMS or mail would carry them), registers accounts, checks and resets passwords.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUI;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class MSDKPlatform {
    public static final int OBSERVER_LOGIN = 101;
    public static final int OBSERVER_ACCOUNT = 1301;
    private static Activity sActivity;

    /**
     * A new game activity starts a new MSDK session: plug-ins are made anew for it.
     */
    public static void initialize(Activity activity) {
        if (sActivity != activity) {
            IT.clearPlugins();
        }
        sActivity = activity;
        MSDKLog.d("MSDKPlatform initialized with " + activity);
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivity;
    }

    /**
     * MSDK's own answers come after the call returns, on the main thread, as a server's would.
     */
    static void answer(final int observerID, final MSDKRet ret, final String seqID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IT.onPluginRetCallback(observerID, ret, seqID);
            }
        });
    }

    public static class Login {
        private static MSDKLoginRet sLoginRet = new MSDKLoginRet();
        private static MSDKLoginRet sWakeupRet;
        private static MSDKLoginUI sLoginUI;

        public static void login(String channel, String permissions, String subChannel, String extraJson) {
            String seqID = IT.createSequenceId();
            MSDKLog.d("[" + seqID + "] login " + channel + " with permissions [" + permissions + "]");
            MSDKLoginParams params = new MSDKLoginParams(seqID, 112, channel, permissions, extraJson);
            if ("Passport".equals(channel)) {
                Account.login(params);
                return;
            }
            Object plugin = IT.getPlugin("com.tencent.gcloud.msdk.login." + channel + "Login", seqID);
            if (plugin instanceof LoginInterface) {
                ((LoginInterface) plugin).login(params);
            } else {
                answer(OBSERVER_LOGIN, new MSDKLoginRet(112, 17, 17, "no login plugin for " + channel), seqID);
            }
        }

        /**
         * Logs in again with the channel of the stored login; a Passport login is restored here.
         */
        public static void autoLogin() {
            String seqID = IT.createSequenceId();
            String channel = sLoginRet.channel;
            if ("Passport".equals(channel) && IT.isNonEmpty(sLoginRet.openID)) {
                answer(OBSERVER_LOGIN, Account.loginRet(111, sLoginRet.channelOpenID), seqID);
                return;
            }
            Object plugin = IT.isEmpty(channel) ? null
                    : IT.getPlugin("com.tencent.gcloud.msdk.login." + channel + "Login", seqID);
            if (plugin instanceof AutoLoginInterface) {
                ((AutoLoginInterface) plugin).autoLogin(new MSDKLoginParams(seqID, 111, channel, "", ""));
            } else {
                answer(OBSERVER_LOGIN, new MSDKLoginRet(111, 1, 1, "no login to restore"), seqID);
            }
        }

        public static void logout(String channel, String subChannel, boolean channelOnly) {
            String seqID = IT.createSequenceId();
            if ("Passport".equals(channel)) {
                sLoginRet = new MSDKLoginRet();
                answer(108, new MSDKRet(117, 0), seqID);
                return;
            }
            Object plugin = IT.isEmpty(channel) ? null
                    : IT.getPlugin("com.tencent.gcloud.msdk.login." + channel + "Login", seqID);
            sLoginRet = new MSDKLoginRet();
            if (plugin instanceof LoginInterface) {
                ((LoginInterface) plugin).logout(new MSDKBaseParams(seqID, 117));
            }
        }

        public static MSDKLoginRet getLoginRet() {
            return sLoginRet;
        }

        public static void setLoginRet(MSDKLoginRet ret) {
            sLoginRet = ret;
        }

        /**
         * Keeps the login a wakeup brought, for switchUser.
         */
        public static void setWakeupRet(MSDKLoginRet ret) {
            sWakeupRet = ret;
        }

        /**
         * true takes the account of the last wakeup; false keeps the stored login.
         */
        public static boolean switchUser(boolean useWakeup, String extraJson) {
            MSDKLoginRet wakeup = sWakeupRet;
            sWakeupRet = null;
            if (!useWakeup) {
                return IT.isNonEmpty(sLoginRet.openID);
            }
            if (wakeup == null) {
                return false;
            }
            wakeup.methodNameID = 112;
            sLoginRet = wakeup;
            return true;
        }

        /**
         * Opens MSDK's login screen over the current activity.
         */
        public static void loginUI(String permissions, String extraJson) {
            String seqID = IT.createSequenceId();
            sLoginUI = new MSDKLoginUI();
            sLoginUI.openLoginUI(seqID, new MSDKLoginParams(seqID, 123, "", permissions, extraJson));
        }

        public static MSDKLoginUI getLoginUI() {
            return sLoginUI;
        }
    }

    public static class Account {
        private static final SecureRandom RANDOM = new SecureRandom();
        private static final Map<String, String> PASSWORDS = new HashMap<>();
        private static final Map<String, String> CODES = new HashMap<>();

        public static void requestVerifyCode(String channel, String account, int codeType, int accountType,
                                             String langType, String areaCode, String extraJson) {
            String seqID = IT.createSequenceId();
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            synchronized (CODES) {
                CODES.put(account, code);
            }
            MSDKLog.d("Passport verification code for " + account + ": " + code);
            answer(OBSERVER_ACCOUNT, new MSDKRet(1311, 0), seqID);
        }

        public static void resetPassword(String channel, int resetType, String account, String password, String oldPassword,
                                         int accountType, int verifyCode, String langType, String areaCode, String extraJson) {
            String seqID = IT.createSequenceId();
            boolean ok = takeCode(account, String.valueOf(verifyCode));
            if (ok) {
                synchronized (PASSWORDS) {
                    ok = PASSWORDS.containsKey(account);
                    if (ok) {
                        PASSWORDS.put(account, password);
                    }
                }
            }
            MSDKRet ret = new MSDKRet(1312, ok ? 0 : 9999);
            if (!ok) {
                ret.thirdMsg = "wrong verification code or unknown account";
            }
            answer(OBSERVER_ACCOUNT, ret, seqID);
        }

        /**
         * The last code sent to this account, as its SMS or mail would show it.
         */
        public static String getIssuedCode(String account) {
            synchronized (CODES) {
                return CODES.get(account);
            }
        }

        private static boolean takeCode(String account, String code) {
            synchronized (CODES) {
                if (code != null && code.equals(CODES.get(account))) {
                    CODES.remove(account);
                    return true;
                }
                return false;
            }
        }

        /**
         * The login of a Passport account.
         */
        static MSDKLoginRet loginRet(int methodNameID, String account) {
            MSDKLoginRet ret = new MSDKLoginRet(methodNameID, 0, 0, "");
            ret.channel = "Passport";
            ret.channelID = 99;
            ret.channelOpenID = account;
            ret.openID = IT.openIdFor("Passport", account);
            return ret;
        }

        /**
         * A "Passport" login: type "login" checks the password, type "register" checks the code
         * and creates the account first.
         */
        static void login(MSDKLoginParams params) {
            MSDKLoginRet ret;
            try {
                JSONObject json = new JSONObject(params.extraJson);
                String account = json.getString("account");
                String password = json.getString("password");
                String error;
                synchronized (PASSWORDS) {
                    if ("register".equals(json.optString("type"))) {
                        error = PASSWORDS.containsKey(account) ? "account exists"
                                : !takeCode(account, json.optString("verifyCode")) ? "wrong verification code" : null;
                        if (error == null) {
                            PASSWORDS.put(account, password);
                        }
                    } else {
                        error = password.equals(PASSWORDS.get(account)) ? null : "wrong account or password";
                    }
                }
                if (error == null) {
                    ret = loginRet(112, account);
                    Login.setLoginRet(ret);
                } else {
                    ret = new MSDKLoginRet(112, 9999, 9999, error);
                }
            } catch (Exception e) {
                ret = new MSDKLoginRet(112, 9, 9, "bad passport request: " + e.getMessage());
            }
            ret.channel = "Passport";
            answer(OBSERVER_LOGIN, ret, params.seqID);
        }
    }
}
