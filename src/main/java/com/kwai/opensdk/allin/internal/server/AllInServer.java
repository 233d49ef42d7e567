/*
 * Turns a channel's login data into an account and routes the outcome to the listener stored in
 * UserPlugin. checkUserInfo either parses the data directly as the server reply (channel "ks") or
 * posts it on a background thread to the login URL. parseLoginResult updates UserPlugin's account
 * and login status, reports an SDKReport event, and hands the listener call to
 * ThreadUtil.executeUI. The autoLogin and manualRefresh flags choose both the event and the
 * listener, with autoLogin taking precedence. Logout results are reported and notified the same
 * way; real-name results are only notified.
 */
package com.kwai.opensdk.allin.internal.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.Code;
import com.kwai.opensdk.allin.client.enums.KwaiGameAccountType;
import com.kwai.opensdk.allin.client.enums.LoginStatusType;
import com.kwai.opensdk.allin.client.listener.AllInCertificationListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.listener.AllinLogoutListener;
import com.kwai.opensdk.allin.client.listener.SdkInnerConnectListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.InitFinisher;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.allin.internal.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInServer {

  /**
   * Eager singleton; the constructor is private, so getInstance is the only access.
   */
  private static final AllInServer server = new AllInServer();
  public static final String TAG = "SERVER";

  private AllInServer() {
  }

  public static AllInServer getInstance() {
    return server;
  }

  /**
   * Reorders the arguments and passes no inner listener.
   */
  public void checkUserInfo(final String channel, boolean manualRefresh,
      boolean autoLogin,
      String userInfo) {
    checkUserInfo(channel, userInfo, manualRefresh, autoLogin, null);
  }

  public void checkUserInfo(final String channel, final String userInfo,
      final boolean manualRefresh, final boolean autoLogin,
      final SdkInnerConnectListener sdkInnerConnectListener) {
    // userInfo is parsed directly as the server reply, and also as the user info, without any
    // network request.
    if ("ks".equals(channel)) {
      parseLoginResult(userInfo, userInfo, manualRefresh, autoLogin, sdkInnerConnectListener);
      return;
    }
    // A null network type counts as offline, and the failure is reported at once.
    if (NetworkUtil.getNetWorkType(GlobalData.getContext()) == null) {
      onLoginFail(manualRefresh, autoLogin, Code.ERROR_CODE_NETWORK_ERROR, "net error");
      return;
    }

    // AsyncTask.execute runs this on a background executor, so on this path parseLoginResult runs
    // off the main thread.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", channel);
        map.put("app_id", DataUtil.getAppId());
        String param = NetUtil.buildUrl(Constant.getLoginUrl(), map);
        Map<String, String> sendMap = new HashMap<>();
        // If userInfo is not valid JSON, the error is logged and the fields gathered so far,
        // possibly none, are still posted.
        try {
          JSONObject object = new JSONObject(userInfo);
          Iterator<String> keys = object.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            sendMap.put(key, object.getString(key));
          }
        } catch (Exception e) {
          Flog.e(TAG, "" + e.getMessage());
        }
        String result = NetUtil.postFormJSON(
            param, sendMap, NetUtil.getDefaultHeaders());
        // An empty reply is only logged here; parseLoginResult turns it into a network-error
        // failure.
        if (TextUtils.isEmpty(result)) {
          Flog.e(TAG, "登录失败:" + result);
        }
        parseLoginResult(result, userInfo, manualRefresh, autoLogin, sdkInnerConnectListener);
      }
    });
  }

  private void parseLoginResult(String result, String userInfo, final boolean manualRefresh,
      final boolean autoLogin, SdkInnerConnectListener sdkInnerConnectListener) {
    // False when userInfo lacks the flag or cannot be parsed. It picks report type "2" over "1".
    boolean isLoginByRefreshToken = false;
    try {
      JSONObject userObject = new JSONObject(userInfo);
      isLoginByRefreshToken = userObject.optBoolean("loginByRefreshToken");
    } catch (Exception e) {
      Flog.e(TAG, e.getMessage());
    }

    if (TextUtils.isEmpty(result)) {
      onLoginFail(manualRefresh, autoLogin,
          Code.ERROR_CODE_NETWORK_ERROR,
          "result is null userInfo:" + userInfo);
      return;
    }
    try {
      JSONObject object = new JSONObject(result);
      // A missing or non-integer "result" throws JSONException and takes the catch branch.
      final int resultCode = object.getInt("result");
      final String errMsg =
          object.isNull("error_msg") ? "" : object.getString("error_msg");
      AccountModel account = null;
      if (resultCode == Code.SERVER_SUCCESS) {
        // game_id, game_token and token_sign are required: getString throws when any is absent,
        // sending the reply to the JSONException branch. ts and open_id are optional and default
        // to 0 and "".
        String gameId = object.getString("game_id");
        String token = object.getString("game_token");
        object.getString("token_sign");
        long timestamp = object.optLong("ts");
        account = new AccountModel();
        String openId = object.optString("open_id");

        account.setGameId(gameId);
        account.setGameToken(token);
        account.setUnionId(openId);
        // Any loginType other than Mobile's ordinal gives App.
        if (object.optInt("loginType")
            == KwaiGameAccountType.Mobile.ordinal()) {
          account.setAccountType(KwaiGameAccountType.Mobile);
        } else {
          account.setAccountType(KwaiGameAccountType.App);
        }

        // Account and status are updated before any listener runs, so listeners see the new state.
        UserPlugin.getInstance().updateAccount(account);
        UserPlugin.getInstance().setLoginStatus(LoginStatusType.LOGIN_SUCCESSED);

        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("result", "1");
        reportMap.put("type",
            isLoginByRefreshToken ? "2"
                : "1");
        // Example: with autoLogin and manualRefresh both true, the AUTO_LOGIN event is reported.
        if (autoLogin) {
          SDKReport.report(SDKReport.ALLIN_SDK_AUTO_LOGIN, reportMap);
        } else if (manualRefresh) {
          SDKReport.report(SDKReport.ALLIN_SDK_REFRESH_TOKEN, reportMap);
        } else {
          SDKReport.report(SDKReport.ALLIN_SDK_LOGIN, reportMap);
        }
        InitFinisher.finish();

        // The inner listener receives the credentials first. If it refuses with
        // canCallSuccessToCp, the game's listener is never called, although the account, status
        // and report are already done.
        if (sdkInnerConnectListener != null) {
          sdkInnerConnectListener
              .onLoginSuccess(DataUtil.getAppId(), gameId, token, timestamp);
        }
        if (sdkInnerConnectListener != null && !sdkInnerConnectListener.canCallSuccessToCp()) {
          return;
        }

      } else {
        // onLoginFail below reports the failure.
        UserPlugin.getInstance().setLoginStatus(LoginStatusType.NONE_LOGIN);
      }
      Flog.d("登录", "登入结束，是否成功:" + (resultCode == Code.SERVER_SUCCESS));
      // Captured for the runnable; a null account marks a failed reply.
      final AccountModel finalAccount = account;
      //划分走哪个listener 

      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          Flog.d("login", "call listener");
          if (finalAccount != null) {
            onLoginSuccess(manualRefresh, autoLogin, finalAccount);
          } else {
            // onLoginFail reports the failure event and again hands the listener call to
            // ThreadUtil.executeUI.
            onLoginFail(manualRefresh, autoLogin, resultCode, errMsg);
          }
        }
      });
    } catch (JSONException e) {
      Flog.logException(e);
      // A malformed reply is reported with the network-error code.
      onLoginFail(manualRefresh, autoLogin,
          Code.ERROR_CODE_NETWORK_ERROR,
          "Server result JSON error");
    }
  }

  /**
   * Runs the listener on the calling thread, choosing auto-login, then refresh, then login. If the
   * chosen listener is null, the result is dropped.
   */
  public void onLoginSuccess(boolean manualRefresh, boolean autoLogin, AccountModel account) {
    UserPlugin.getInstance().setLoginStatus(LoginStatusType.LOGIN_SUCCESSED);
    AllInUserListener userListener;
    if (autoLogin) {
      userListener = UserPlugin.getInstance().getAutoLoginListener();
    } else if (manualRefresh) {
      userListener = UserPlugin.getInstance().getRefreshListener();
    } else {
      userListener = UserPlugin.getInstance()
          .getUserListener();
    }
    if (userListener != null) {
      Flog.d("login", "call successlistener");
      userListener.onSuccess(account);
    }
  }

  public void onLoginFail(final boolean manualRefresh, final boolean autoLogin, final int resultCode,
      final String errMsg) {
    UserPlugin.getInstance().setLoginStatus(LoginStatusType.NONE_LOGIN);
    Map<String, String> map = new HashMap<>();
    // Only the report uses the mapped values. For example, ERROR_CODE_OPERATION_CANCELED is
    // reported as "100" with "cancel by user", but the listener still receives the original code
    // and errMsg.
    if (resultCode == Code.ERROR_CODE_OPERATION_CANCELED) {
      map.put("result", "100");
      map.put("error_msg", "cancel by user");
    } else if (resultCode == Code.ERROR_CODE_NOT_LOGIN) {
      map.put("result", "102");
      map.put("error_msg", "not login");
    } else if (resultCode == Code.ERROR_CODE_SCOPE_CHANGE_NEED_RELOGIN) {
      map.put("result", "103");
      map.put("error_msg", "scope change,need relogin");
    } else {
      map.put("result", resultCode + "");
      map.put("error_msg", errMsg);
    }
    if (autoLogin) {
      SDKReport.report(SDKReport.ALLIN_SDK_AUTO_LOGIN, map);
    } else if (manualRefresh) {
      SDKReport.report(SDKReport.ALLIN_SDK_REFRESH_TOKEN, map);
    } else {
      SDKReport.report(SDKReport.ALLIN_SDK_LOGIN, map);
    }
    // The report is sent on the calling thread; only the listener call goes through
    // ThreadUtil.executeUI.
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        AllInUserListener userListener;
        if (autoLogin) {
          userListener = UserPlugin.getInstance().getAutoLoginListener();
        } else if (manualRefresh) {
          userListener = UserPlugin.getInstance().getRefreshListener();
        } else {
          userListener = UserPlugin.getInstance()
              .getUserListener();
        }
        if (userListener != null) {
          Flog.d("login", "call listener");
          userListener.onError(resultCode, errMsg);
        }
      }
    });
  }

  public void onLoginOut() {
    UserPlugin.getInstance().setLoginStatus(LoginStatusType.NONE_LOGIN);

    Map<String, String> map = new HashMap<>();
    map.put("result", "1");
    SDKReport.report(SDKReport.ALLIN_SDK_LOGOUT, map);
    // The listener runs before the account is cleared, so it can still read the account.
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        AllinLogoutListener userListener = UserPlugin.getInstance()
            .getLogoutListener();
        if (userListener != null) {
          userListener.onSuccess();
        }
        UserPlugin.getInstance().clearAccount();
      }
    });
  }

  /**
   * Leaves login status and account as they were.
   */
  public void onLoginOutFail(final int result, final String errMsg) {
    Map<String, String> map = new HashMap<>();
    map.put("result", "" + result);
    map.put("error_msg", errMsg);
    SDKReport.report(SDKReport.ALLIN_SDK_LOGOUT, map);
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        AllinLogoutListener userListener = UserPlugin.getInstance()
            .getLogoutListener();
        if (userListener != null) {
          userListener.onError(result, errMsg);
        }
      }
    });
  }

  public void onRealNameResult(final int code, final String errMsg) {
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        AllInCertificationListener listener = UserPlugin.getInstance()
            .getCertificationListener();
        if (listener != null) {
          // Code.SUCCESS calls onSuccess; any other code goes to onError. If no listener is set,
          // the result is dropped.
          if (code == Code.SUCCESS) {
            listener.onSuccess();
          } else {
            listener.onError(code, errMsg);
          }
        }
      }
    });
  }


}
