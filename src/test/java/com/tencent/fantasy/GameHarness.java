package com.tencent.fantasy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import android.webkit.WebView;

import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.SdkCore;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;
import com.kwai.opensdk.login.KwaiLoginView;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.login.request.h5.H5LoginView;
import com.kwai.opensdk.view.BaseLoginView;
import com.kwai.opensdk.view.LiveService;
import com.tencent.fantasy.kwai.KwaiHandlerActivity;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.login.KwaiLogin;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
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

    public static void clearLog() {
        ShadowLog.clear();
    }

    /**
     * Starts the game activity. Robolectric gives each test a new Application in the same class
     * loader, so the AllIn SDK is told to set itself up on it, as a new process would.
     */
    public static MainActivity startGame() {
        ShadowLog.clear();
        try {
            Field initialized = SdkCore.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    public static <T extends BaseLoginView> T awaitTopView(final Class<T> type) {
        waitFor(() -> {
            LiveService service = LiveService.getInstance();
            List<BaseLoginView> views = service == null ? null : service.getViews();
            return views != null && !views.isEmpty() && type.isInstance(views.get(views.size() - 1));
        });
        List<BaseLoginView> views = LiveService.getInstance().getViews();
        return type.cast(views.get(views.size() - 1));
    }

    /**
     * The next activity the game started for the Kwai side (the Kwai app or the handler).
     */
    public static Intent awaitStarted(final Activity activity) {
        final Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.hasExtra("kwai_command")) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The H5 page: the user signs in and the page redirects to the redirect URI with its code (or
     * with a forged one).
     */
    public static void signInOnPage(Activity activity, H5LoginView page, boolean validCode) throws Exception {
        WebView web = page.getView().findViewById(ResourceUtil.getId(activity, "webview"));
        String redirect = followRedirect(shadowOf(web).getLastLoadedUrl());
        if (!validCode) {
            redirect = redirect.replaceAll("code=[^&]*", "code=forged");
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    }

    /**
     * The Kwai login choice screen, opened as KwaiUser.login() opens it; the listener counts the
     * errors it is told.
     */
    public static KwaiLoginView openChoiceScreen(final int[] errors) {
        new KwaiLogin("choice");
        UserPlugin.getInstance().login(new AllInUserListener() {
            @Override
            public void onSuccess(AccountModel model) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                errors[0]++;
            }
        }, null, false);
        return awaitTopView(KwaiLoginView.class);
    }

    /**
     * A whole H5 Kwai login from MSDK's login call; returns the game's 109 result.
     */
    public static JSONObject kwaiLogin(Activity activity) throws Exception {
        MSDKPlatform.Login.login("Kwai", "", "", "{}");
        signInOnPage(activity, awaitTopView(H5LoginView.class), true);
        deliver(KwaiHandlerActivity.class, awaitStarted(activity));
        return awaitResult(109);
    }

    /**
     * The Kwai app starts the handler that the request named, with its answer.
     */
    public static KwaiHandlerActivity answerAsKwaiApp(Intent answer) {
        ActivityController<KwaiHandlerActivity> handler = Robolectric.buildActivity(KwaiHandlerActivity.class, answer);
        shadowOf(handler.get()).setCallingPackage("com.smile.gifmaker");
        return handler.setup().get();
    }

    /**
     * Starts the activity that the intent names, as the system would.
     */
    public static <T extends Activity> T deliver(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
