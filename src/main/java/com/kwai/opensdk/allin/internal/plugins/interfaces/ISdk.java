/*
 * Declares an integrated SDK's setup hook, version and channel getters, and init and app-id
 * callbacks.
 */
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import android.app.Application;

public interface ISdk {
  /**
   * 接入SDK时，实现该方法完成应用的初始化
   */
  public void initSDK(Application application);

  public String getVersion();

  public String getChannel();


  void onInit();

  void onSetAppId();
}
