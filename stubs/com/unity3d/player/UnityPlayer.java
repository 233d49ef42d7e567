/*
 * Stand-in for the Unity engine's player (the engine cannot be had here): a plain view for the
 * game's surface, and UnitySendMessage, which logs each message under the tag "Unity" as
 * "<object>.<method>(<param>)" so a run can read what the Java layer sent to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.i("Unity", gameObject + "." + method + "(" + param + ")");
    }
}
