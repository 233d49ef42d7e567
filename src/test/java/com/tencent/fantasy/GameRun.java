package com.tencent.fantasy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kwai.gameserver.KwaiGameServer;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game activity in Robolectric with the game server stand-in on 127.0.0.1, plays a
 * few of the game's calls (a network change, a Kwai H5 login and its logout) and prints every
 * message the Java layer sent to Unity. Not part of the
 * test suite: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    @Test
    public void run() throws Exception {
        KwaiGameServer server = new KwaiGameServer(KwaiGameServer.DEFAULT_PORT);
        server.start();
        try {
            MainActivity activity = GameHarness.startGame();
            NetworkChangeReceiver.InitAddObserverNetWorkChange();
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            GameHarness.kwaiLogin(activity);
            MSDKPlatform.Login.logout("Kwai", "", false);
            GameHarness.awaitResult(108);
        } finally {
            server.stop();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}
