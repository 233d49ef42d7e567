/*
 * Plain holder for app id, scope list, a mobile-login disable flag and an Unreal-engine flag;
 * fields start as null and false, and setters store values unchecked.
 */
package com.kwai.opensdk.allin.client;

import java.util.Collection;
import java.util.List;

public class Config {
    private String  mAppId;
    private List<String> mScope;
    private boolean mDisableMoblieLogin;
    private boolean mIsUE4Engine;//适配unreal

    public void setScope(List<String> scope) {
        mScope = scope;
    }

    /**
     * Returns the very list given to setScope, or null if none was set.
     */
    public Collection<String> getScope() {
        return this.mScope;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public boolean isDisableMoblieLogin() {
        return mDisableMoblieLogin;
    }
    /**
     * 禁用免密登录
     */
    public void disableMoblieLogin() {
        this.mDisableMoblieLogin = true;
    }
    /**
     * The argument is stored as the disable flag, so true turns mobile login off, the same as
     * disableMoblieLogin.
     */
    public void setMobileLogin(boolean disableMobileLogin) {
        this.mDisableMoblieLogin = disableMobileLogin;
    }


    public boolean isUE4Engine() {
        return mIsUE4Engine;
    }

    public void setIsUE4Engine(boolean isUE4Engine) {
        mIsUE4Engine = isUE4Engine;
    }
}
