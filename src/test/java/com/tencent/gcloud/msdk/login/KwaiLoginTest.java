/*
 * Drives the Kwai login channel under Robolectric, mostly through MSDKPlatform.Login and sometimes
 * through the Kwai SDK classes directly. GameHarness and the server from GameServerTest play the
 * user, the Kwai app and the game server. Each test then checks the JSON the game receives through
 * awaitResult and the state left in TokenStorage, AllInSDKClient, ActivityLifeCycleManager and
 * LiveService. assertLoggedIn is the shared success check. The @After hook resets
 * KWAI_ENABLE_H5LOGIN so that one test's switch does not carry into the next.
 */
package com.tencent.gcloud.msdk.login;

import static com.tencent.fantasy.GameHarness.awaitResult;
import static com.tencent.fantasy.GameHarness.deliver;
import static com.tencent.fantasy.GameHarness.followRedirect;
import static com.tencent.fantasy.GameHarness.installKwaiApp;
import static com.tencent.fantasy.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.kwai.gameserver.KwaiGameServer;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.UserPlugin;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.common.util.TokenStorage;
import com.kwai.opensdk.login.KwaiLoginView;
import com.kwai.opensdk.login.request.h5.H5LoginView;
import com.kwai.opensdk.view.BaseLoginView;
import com.kwai.opensdk.view.LiveService;
import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.GameServerTest;
import com.tencent.fantasy.kwai.KwaiHandlerActivity;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KwaiLoginTest extends GameServerTest {

    /**
     * Runs after every test, including noH5AndNoAppFailsAtOnce, which sets KWAI_ENABLE_H5LOGIN to
     * "false"; the other tests rely on the "true" written here.
     */
    @After
    public void restoreConfig() {
        IT.putConfig("KWAI_ENABLE_H5LOGIN", "true");
    }

    /**
     * Requires four views of one login to agree: the game-facing result, the token the Kwai SDK
     * persisted under "kwai", the SDK's in-memory account and MSDKPlatform's cached login. A login
     * that reports success but stores nothing, or stores a different token, fails here.
     */
    private void assertLoggedIn(JSONObject ret) throws Exception {
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("Kwai", ret.getString("channel"));
        assertEquals(17, ret.getInt("channelID"));
        // pluginData arrives as a JSON string nested inside the result, so it is parsed a second
        // time.
        JSONObject pluginData = new JSONObject(ret.getString("pluginData"));
        GameToken stored = TokenStorage.getGameToken(KwaiAPIFactory.getContext(), "kwai");
        assertEquals(stored.getGameId(), pluginData.getString("game_id"));
        assertEquals(stored.getGameToken(), pluginData.getString("game_token"));
        // The result's unionID is checked against the stored token's open id, not against a
        // separate field.
        assertEquals(stored.getOpenId(), pluginData.getString("unionID"));
        assertNotNull(TokenStorage.getRefreshToken(KwaiAPIFactory.getContext(), "kwai"));
        assertEquals(stored.getGameId(), AllInSDKClient.getAccount().getGameId());
        // This is string equality, so the cached login must hold the exact pluginData text the
        // game was given.
        assertEquals(ret.getString("pluginData"), MSDKPlatform.Login.getLoginRet().channelInfo);
    }

    @Test
    public void h5LoginWithoutTheKwaiApp() throws Exception {
        // There is no installKwaiApp call here, yet the harness login must still pass the full
        // success check and leave no view tracked by LiveService.
        assertLoggedIn(GameHarness.kwaiLogin(activity));
        assertTrue(LiveService.getInstance().getViews().isEmpty());
    }

    @Test
    public void appLoginThroughTheKwaiApp() throws Exception {
        installKwaiApp(2);
        MSDKPlatform.Login.login("Kwai", "user_info", "", "{}");

        // The started intent names the app id, the scope and the callback activity, and the answer
        // below must use all three.
        Intent ask = GameHarness.awaitStarted(activity);
        assertEquals("kwai://authorization", ask.getDataString());
        assertEquals("kwai.login", ask.getStringExtra("kwai_command"));
        // The server issues a code for exactly the requested app id and scope, as if user
        // "app_user" had approved in the app.
        String code = server.issueCode(ask.getStringExtra("kwai_request_app_id"), "app_user", ask.getStringExtra("kwai_request_scope"));
        // The answer targets the callback activity named in the request and carries error code 1
        // along with the issued code.
        Intent answer = new Intent().setClassName(activity.getPackageName(), ask.getStringExtra("kwai_request_callback_activity"))
                .putExtra("kwai_command", "kwai.login").putExtra("kwai_response_error_code", 1)
                .putExtra("kwai_response_code", code);
        // The same answer delivered through an activity whose calling package is com.example.other
        // must be turned away: handleResponse returns false and that activity is finished.
        Activity other = Robolectric.buildActivity(Activity.class, answer).get();
        shadowOf(other).setCallingPackage("com.example.other");
        assertFalse(KwaiAPIFactory.createKwaiAPI().handleResponse(answer, other));
        assertTrue(other.isFinishing());
        // The same answer is now delivered as the Kwai app, after the rejected attempt above.
        GameHarness.answerAsKwaiApp(answer);

        // The SDK then starts a further intent, which goes to KwaiHandlerActivity, and only after
        // that does the result under 109 arrive.
        deliver(KwaiHandlerActivity.class, GameHarness.awaitStarted(activity));
        assertLoggedIn(awaitResult(109));
    }

    @Test
    public void choiceScreenStartsEitherLogin() throws Exception {
        installKwaiApp(2);
        // A one-element array lets the harness change the count. It must still read 0 after every
        // click.
        final int[] errors = {0};
        KwaiLoginView choice = GameHarness.openChoiceScreen(errors);
        View appButton = choice.getView().findViewById(ResourceUtil.getId(activity, "kwai_login_tv"));
        View phoneButton = choice.getView().findViewById(ResourceUtil.getId(activity, "phone_kwai_tv"));
        // With the app installed, both buttons are visible; compare
        // choiceScreenWithoutTheAppShowsOnlyPhone, where the app button is GONE.
        assertEquals(View.VISIBLE, appButton.getVisibility());
        assertEquals(View.VISIBLE, phoneButton.getVisibility());

        appButton.performClick();
        assertEquals("kwai://authorization", GameHarness.awaitStarted(activity).getDataString());
        // A phone click right after the app click leaves the view count at one, and no page is
        // opened yet.
        phoneButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, LiveService.getInstance().getViews().size());
        // A phone click made only after 600 ms of main-looper time brings H5LoginView to the top.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        phoneButton.performClick();
        GameHarness.awaitTopView(H5LoginView.class);
        assertEquals(0, errors[0]);
    }

    @Test
    public void loginWaitsForTheStoragePermissionAnswer() {
        installKwaiApp(2);
        // The KwaiLogin is built but not kept. UserPlugin.login is then called directly with empty
        // listeners, because only permission requests and views are checked.
        new KwaiLogin("storage");
        UserPlugin.getInstance().login(new AllInUserListener() {
            @Override
            public void onSuccess(AccountModel model) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, null, true);
        // Login first asks for a permission under request code 1001. No login view may exist while
        // that request is unanswered, and LiveService may not exist at all.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(LiveService.getInstance() == null || LiveService.getInstance().getViews().isEmpty());

        // Even a denial of WRITE_EXTERNAL_STORAGE lets login go on to the KwaiLoginView choice
        // screen.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        GameHarness.awaitTopView(KwaiLoginView.class);
    }

    @Test
    public void sdkSetupTakesAnEarlierConfigAndForgetsDestroyedActivities() {
        // The config is set before initMainActivity. The app id "ks_before_init" must then be
        // visible both through GlobalData's kwai_app_id and through KwaiAPIFactory, so init keeps
        // an earlier setupConfig.
        Config config = new Config();
        config.setAppId("ks_before_init");
        AllInSDKClient.setupConfig(config);
        AllInSDKClient.initMainActivity(activity, new AllInInitListener() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
        assertEquals("ks_before_init", GlobalData.getPropertieByKey("kwai_app_id", null));
        assertEquals("ks_before_init", KwaiAPIFactory.getAppId());

        // A newly set-up activity becomes the last activity reported. Once it is destroyed, the
        // report falls back to the test activity rather than keeping the dead one.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), ActivityLifeCycleManager.getInstance().getLastActivity());
        other.pause().stop().destroy();
        assertSame(activity, ActivityLifeCycleManager.getInstance().getLastActivity());
        // Restores the app id and applies the config again, so later tests do not run with
        // "ks_before_init".
        config.setAppId(IT.getConfig("KWAI_APP_ID", ""));
        AllInSDKClient.setupConfig(config);
    }

    @Test
    public void h5PageRefusesAnUntrustedCertificate() {
        MSDKPlatform.Login.login("Kwai", "", "", "{}");
        H5LoginView page = GameHarness.awaitTopView(H5LoginView.class);
        // The page's WebView is found by its resource name "webview" through ResourceUtil.
        WebView web = page.getView().findViewById(ResourceUtil.getId(activity, "webview"));
        final List<String> told = new ArrayList<>();
        // The handler records each call, so the test sees what the page's WebViewClient chose.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                told.add("proceed");
            }

            @Override
            public void cancel() {
                told.add("cancel");
            }
        };
        // The error is passed twice with a null SslError. Each call must end in cancel and never
        // in proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        assertEquals(Arrays.asList("cancel", "cancel"), told);
    }

    @Test
    public void choiceScreenWithoutTheAppShowsOnlyPhone() {
        // Without installKwaiApp the app button is GONE; the counter given to openChoiceScreen is
        // not read.
        KwaiLoginView choice = GameHarness.openChoiceScreen(new int[1]);
        assertEquals(View.GONE, choice.getView().findViewById(ResourceUtil.getId(activity, "kwai_login_tv")).getVisibility());
    }

    @Test
    public void closingTheLoginPageCancels() throws Exception {
        MSDKPlatform.Login.login("Kwai", "", "", "{}");
        H5LoginView page = GameHarness.awaitTopView(H5LoginView.class);
        // Closing the page must report retCode 2 with thirdCode -1005 under 101 and leave no
        // LiveService view.
        page.getView().findViewById(ResourceUtil.getId(activity, "close_btn")).performClick();

        JSONObject ret = awaitResult(101);
        assertEquals(2, ret.getInt("retCode"));
        assertEquals(-1005, ret.getInt("thirdCode"));
        assertTrue(LiveService.getInstance().getViews().isEmpty());
    }

    @Test
    public void noH5AndNoAppFailsAtOnce() throws Exception {
        // With H5 switched off and no app installed, login must fail with retCode 15 without
        // showing any page.
        IT.putConfig("KWAI_ENABLE_H5LOGIN", "false");
        MSDKPlatform.Login.login("Kwai", "", "", "{}");

        assertEquals(15, awaitResult(101).getInt("retCode"));
        // The main looper is drained before the view check, so a view posted to the main thread
        // would already be counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(LiveService.getInstance() == null || LiveService.getInstance().getViews().isEmpty());
    }

    @Test
    public void serverRefusalReachesTheGame() throws Exception {
        MSDKPlatform.Login.login("Kwai", "", "", "{}");
        // The page sign-in is made with false as its last argument. The server's refusal must
        // reach the game as retCode 9999, with ERROR_LOGIN_EXPIRED as thirdCode, and the page must
        // close.
        GameHarness.signInOnPage(activity, GameHarness.awaitTopView(H5LoginView.class), false);

        JSONObject ret = awaitResult(101);
        assertEquals(9999, ret.getInt("retCode"));
        assertEquals(KwaiGameServer.ERROR_LOGIN_EXPIRED, ret.getInt("thirdCode"));
        assertTrue(LiveService.getInstance().getViews().isEmpty());
    }

    @Test
    public void unreachableServerReachesTheGame() throws Exception {
        MSDKPlatform.Login.login("Kwai", "", "", "{}");
        H5LoginView page = GameHarness.awaitTopView(H5LoginView.class);
        WebView web = page.getView().findViewById(ResourceUtil.getId(activity, "webview"));
        // The redirect is resolved while the server is still up. Only the step where the
        // WebViewClient handles it runs with the server down.
        String redirect = followRedirect(shadowOf(web).getLastLoadedUrl());
        // The asserts sit inside the lambda, so the result is read while the server is still down;
        // the expected answer is 9999 with thirdCode -10002.
        withServerDown(() -> {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
            JSONObject ret = awaitResult(101);
            assertEquals(9999, ret.getInt("retCode"));
            assertEquals(-10002, ret.getInt("thirdCode"));
        });
    }
}
