/*
 * Holds four custom permission name strings under the app's package namespace as constants,
 * grouped in the nested class permission.
 */
package com.tencent.fantasy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tencent.fantasy.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.tencent.fantasy.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.tencent.fantasy.permission.MIPUSH_RECEIVE";
        public static final String XGPUSH_RECEIVE="com.tencent.fantasy.permission.XGPUSH_RECEIVE";
    }
}
