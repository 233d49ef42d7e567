/*
 * Gives IUser plugins a base whose capability check looks tags up in a static array; login, logoff
 * and real-name registration are left as empty no-ops for subclasses to override.
 */
package com.kwai.opensdk.allin.internal.plugins;

import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;

/**
 * default implements
 */
public abstract class IUserImpl implements IUser {

    /**
     * Shared by every subclass. Null means no tag is supported, and a match must be exact and
     * case-sensitive.
     */
    public static String[] methods;

    @Override
    public boolean isMethodSupport(String tag) {

        if (methods != null) {
            for (String method : methods) {
                if (method.equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public void login() {

    }

    @Override
    public void logoff() {

    }
    @Override
    public void realNameRegister() {

    }
}
