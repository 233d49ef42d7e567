/*
 * Declares the user operations a plugin implements, plus the string tags UserPlugin checks through
 * isMethodSupport before calling login or logoff.
 */
package com.kwai.opensdk.allin.internal.plugins.interfaces;

/**
 * 用户相关接口，由各个SDK方去实现
 */
public interface IUser {

  String LOGIN = "login";

  String LOGOFF = "logoff";

  String REALNAMEREGISTER = "realNameRegister";

  /**
   * 判断是否支持该方法
   */
  boolean isMethodSupport(String tag);
  /**
   * 登陆
   */
  void login();

  /**
   * 登出
   */
  void logoff();

  /**
   * 实名认证
   */
  void realNameRegister();
}
