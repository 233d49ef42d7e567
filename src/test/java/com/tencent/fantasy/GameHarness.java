package com.tencent.fantasy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the game activity as the program starts it, waiting for background work, the
 * messages sent to Unity, and the Kwai app's side of a conversation.
 */
public final class GameHarness {
    private GameHarness() {
    }

    public static MainActivity startGame() {
        ShadowLog.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static List<String> unityMessages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    /**
     * The MSDK results sent to the game: {"observerID", "seqID", "ret"} each.
     */
    public static List<JSONObject> msdkResults() {
        List<JSONObject> results = new ArrayList<>();
        for (String message : unityMessages()) {
            if (message.startsWith("MSDK.OnMSDKRetCallback(")) {
                try {
                    results.add(new JSONObject(message.substring(23, message.length() - 1)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return results;
    }

    /**
     * Waits for the game's next MSDK result for this observer and returns its ret.
     */
    public static JSONObject awaitResult(final int observerID) throws Exception {
        waitFor(() -> find(observerID) != null);
        return find(observerID).getJSONObject("ret");
    }

    private static JSONObject find(int observerID) {
        for (JSONObject result : msdkResults()) {
            if (result.optInt("observerID") == observerID) {
                return result;
            }
        }
        return null;
    }

    /**
     * Puts the Kwai app on the device, serving this login and social API level.
     */
    public static void installKwaiApp(int apiLevel) {
        PackageInfo kwai = new PackageInfo();
        kwai.packageName = "com.smile.gifmaker";
        kwai.applicationInfo = new ApplicationInfo();
        kwai.applicationInfo.packageName = kwai.packageName;
        kwai.applicationInfo.metaData = new Bundle();
        kwai.applicationInfo.metaData.putInt("com.kwai.opensdk.api_level", apiLevel);
        kwai.applicationInfo.metaData.putInt("com.kwai.opensdk.social_api_level", apiLevel);
        kwai.applicationInfo.metaData.putInt("com.kwai.sharekit.level", apiLevel);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kwai);
    }

    /**
     * Opens a page that redirects, as the browser would, and returns where it sends the user.
     */
    public static String followRedirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Starts the activity that the intent names, as the system would.
     */
    public static <T extends Activity> T deliver(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
