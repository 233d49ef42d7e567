/*
 * Resolves resource ids by name and type at run time with Resources.getIdentifier in the context's
 * own package. This lets code reach layouts, views, strings and animations without generated R
 * fields.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtil {
    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and every lookup
        // here passes that 0 back unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return id(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        // An unknown name yields id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    public static View findView(Context context, Window window, String name) {
        return window.findViewById(getId(context, name));
    }
}
