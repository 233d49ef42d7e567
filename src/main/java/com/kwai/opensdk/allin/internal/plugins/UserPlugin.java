/*
 * Bridges the SDK's public user calls to the single IUser plugin looked up from PluginsManager,
 * checking each capability by tag before delegating. Callers' listeners are kept in fields so
 * AllInServer can fetch them later and report login, refresh, auto-login and logout results. Login
 * may first pause to request the storage permission, parking a retry in pendingRunnable that
 * onRequestPermissionsResult runs. Unsupported operations answer the stored listener with -1002.
 */
package com.kwai.opensdk.allin.internal.plugins;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.kwai.opensdk.allin.client.enums.LoginStatusType;
import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInCertificationListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.listener.AllinLogoutListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.manager.PluginsManager;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IPlugins;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;
import com.kwai.opensdk.allin.internal.server.ThreadUtil;
import com.kwai.opensdk.allin.internal.utils.PermissionUtil;

import java.security.InvalidParameterException;

//UserPlugin 相当于bridge类，字面意思理解是登陆Plugin，实际发现在就还包括了其他的事件的挂载
public class UserPlugin implements IPlugins, IUserV2 {

  /**
   * Created eagerly, so every caller shares this one plugin state.
   */
  private static UserPlugin instance = new UserPlugin();

  /**
   * Counts storage-permission requests for the whole process, across all logins. Once it reaches
   * 3, login stops waiting for the permission.
   */
  private static int loginRetryCount = 0;
  /**
   * Each listener field holds the latest caller's listener and is overwritten by the next call of
   * the same kind. AllInServer reads these fields to route results.
   */
  private AllInUserListener userListener;
  private AllInCertificationListener certificationListener;
  private AllInUserListener refreshListener;
  private AllInUserListener autoLoginListener;
  private AllinLogoutListener logoutListener;

  private LoginStatusType loginStatus = LoginStatusType.NONE_LOGIN;
  /**
   * Kept as one instance: updateAccount copies into it and clearAccount empties it, so the object
   * returned by getAccountModel stays the same.
   */
  private AccountModel accountModel = new AccountModel();
  private boolean initialized;
  protected IUser user;//这里是SDK方面的接口

  /**
   * Set only while a permission request is outstanding. It clears itself before re-entering login.
   */
  private Runnable pendingRunnable = null;//登陆注册的流程，暂存要执行的任务 多在申请权限的pending中使用到

  public static UserPlugin getInstance() {
    return instance;
  }

  @Override
  public void init() {
    // The lookup happens once. If it returns null, user stays null and isSupport reports every
    // function as unsupported.
    if (!initialized) {
      user = PluginsManager.getInstance().getPluginInstance(IUser.class);
      initialized = true;
    }
    Flog.d("user", "userInit:" + user);
  }

  @Override
  public boolean isSupport(String function) {

    if (!initialized) {
      // Lets callers that never ran init still reach the plugin.
      init();
    }
    if (user == null) {
      Flog.v("User", " isSupport :" + function + " false ,user is null");
      return false;
    }
    return "".equals(function)
        || (!"".equals(function) && user.isMethodSupport(function));
  }

  //登陆的流程
  @Override
  public boolean login(final AllInUserListener listener, final UserLoginType type,
      final boolean checkStorePermission) {
    Flog.d("User", "开始登录流程");
    userListener = listener;
    // Rejected up front because every outcome below, including the unsupported error, reports
    // through this listener.
    if (userListener == null) {
      Flog.d("User", "userListener is null");
      throw new InvalidParameterException("userListener is null");
    }
    boolean hasPermission;

    // With checkStorePermission false, the permission counts as absent but is never requested,
    // because the wait below also requires checkStorePermission.
    if (checkStorePermission) {
      hasPermission = PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    } else {
      hasPermission = false;
    }
    Flog.d("login", "hasPermission:" + hasPermission + " need check:" + checkStorePermission);
    // Trace: calls with the count at 0, 1 and 2 each request the permission, raising it to 1, 2
    // and 3. A fourth call sees 3 and logs in without waiting.
    if (!hasPermission && checkStorePermission && loginRetryCount < 3) {
      Flog.d("login", "wait Permission callBack");
      Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
      // With no tracked activity, or below API level M, there is no runtime request, so login goes
      // ahead immediately.
      if (lastActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        // The retry passes checkStorePermission false, so the resumed login neither checks nor
        // requests again.
        pendingRunnable = new Runnable() {
          @Override
          public void run() {
            pendingRunnable = null;
            login(listener, type, false);
          }
        };

        loginRetryCount++;
        // On the third request the count becomes 3, and an exception is logged naming the activity
        // callback that should forward the result.
        if (loginRetryCount > 2) {
          Exception be = new IllegalStateException(" This method "
              + "\"onRequestPermissionsResult\" is not implemented on the activity");
          Flog.logException(be);
        }

        PermissionUtil.requestPermissions(lastActivity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
        // False here means login has not started yet. It resumes from onRequestPermissionsResult.
        return false;
      }
    }
    // A non-null type needs a v2 plugin that can log in without UI for that type; otherwise
    // control falls through to the -1002 error. A null type uses the plain IUser login.
    if (type != null) {
      if (isSupport(IUserV2.LOGIN2)
          && user instanceof IUserV2) {
        Flog.d("login", "v2 login");
        //会根据type 来判断是走的静默登陆流程 还是默认登陆流程
        if (((IUserV2) user).isSupportLoginWithoutUi(type)) {
          // The caller's original checkStorePermission is passed on to the plugin unchanged.
          loginStatus = LoginStatusType.LOGINING;
          ((IUserV2) user).login(listener, type, checkStorePermission);
          return true;
        }
      }
    } else if (isSupport(IUser.LOGIN)) {
      //为空会走到这里面
      Flog.d("User", "call sdk login support");
      loginStatus = LoginStatusType.LOGINING;
      // The result arrives later through AllInServer, which reads userListener.
      user.login();
      return true;
    }
    Flog.d("User", "sdk not support");
    // Reached for any unsupported path. The error is delivered on the caller's thread before
    // returning false.
    userListener
        .onError(-1002, "This method does not support");
    return false;
  }

  /**
   * The activity's answer to a permission request: the login waiting for the storage permission
   * goes on, whatever the answer.
   */
  public void onRequestPermissionsResult(int requestCode) {
    // Results with other request codes, or results that arrive when no login is parked, are
    // ignored.
    if (requestCode == 1000 + PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.ordinal()
        && pendingRunnable != null) {
      pendingRunnable.run();
    }
  }

  public void logout(AllinLogoutListener listener) {

    logoutListener = listener;
    // A supported logoff reports later through AllInServer using logoutListener. When unsupported,
    // the error goes to the given listener, or to the global SDK listener if that is null.
    if (isSupport(IUser.LOGOFF)) {
      user.logoff();
    } else {
      if (listener != null) {
        logoutListener
            .onError(-1002, "This method does not support");
        return;
      }
      GlobalData.getAllInSdkListener()
          .onError(-1002, "This method does not support");
    }
  }

  /**
   * 在AllInServer 中使用
   */
  public AllInUserListener getUserListener() {
    return userListener;
  }

  public AllInCertificationListener getCertificationListener() {
    return certificationListener;
  }

  public AllInUserListener getRefreshListener() {
    return refreshListener;
  }

  public AllinLogoutListener getLogoutListener() {
    return logoutListener;
  }

  public AllInUserListener getAutoLoginListener() {
    return autoLoginListener;
  }

  public void clearAccount() {
    accountModel.clear();
  }

  public void updateAccount(AccountModel accountModel) {
    // A null model leaves the current account untouched.
    if (accountModel == null) {
      return;
    }
    this.accountModel.copy(accountModel);
  }

  public AccountModel getAccountModel() {
    return accountModel;
  }

  @Override
  public boolean refreshToken(final AllInUserListener listener) {
    // The listener is stored before the support check so AllInServer can route the answer. True
    // only means the plugin call was handed to ThreadUtil.executeUI.
    refreshListener = listener;
    if (isSupport(IUserV2.REFRESH_TOKEN)
        && user instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2) user).refreshToken(listener);
        }
      });
      return true;
    }
    // The unsupported error is delivered on the caller's thread.
    if (refreshListener != null) {
      refreshListener.onError(-1002,
          "the method not support");
    }
    return false;
  }

  @Override
  public boolean autoLogin(final AllInUserListener listener) {
    // Follows the same pattern as refreshToken, but uses the AUTO_LOGIN tag and autoLoginListener.
    autoLoginListener = listener;
    if (isSupport(IUserV2.AUTO_LOGIN)
        && user instanceof IUserV2) {
      ThreadUtil.executeUI(new Runnable() {
        @Override
        public void run() {
          ((IUserV2) user).autoLogin(listener);
        }
      });
      return true;
    }
    if (autoLoginListener != null) {
      autoLoginListener.onError(-1002,
          "the method not support");
    }
    return false;
  }

  @Override
  public boolean isSupportLoginWithoutUi(UserLoginType type) {
    // Returns false whenever there is no v2-capable plugin.
    if (isSupport(IUserV2.LOGIN2)
        && user instanceof IUserV2) {
      return ((IUserV2) user).isSupportLoginWithoutUi(type);
    }
    return false;
  }

  /**
   * AllInServer calls this as login results arrive.
   */
  public void setLoginStatus(LoginStatusType loginStatus) {
    this.loginStatus = loginStatus;
  }

}
