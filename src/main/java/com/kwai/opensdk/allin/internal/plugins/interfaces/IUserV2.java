/*
 * Declares extended user operations a plugin may also implement: token refresh, auto-login and
 * typed login with a UI-less check. UserPlugin delegates only when the tag is supported and the
 * plugin implements this interface.
 */
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;

public interface IUserV2 {

  String REFRESH_TOKEN = "REFRESH_TOKEN";
  String AUTO_LOGIN = "AUTO_LOGIN";
  String LOGIN2 = "login-v2";

  boolean refreshToken(AllInUserListener listener);
  boolean autoLogin(AllInUserListener listener);

  boolean isSupportLoginWithoutUi(UserLoginType type);
  boolean login(AllInUserListener listener, UserLoginType type, boolean checkStorePermission);
}
