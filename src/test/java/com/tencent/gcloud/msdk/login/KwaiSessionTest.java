/*
 * Covers what follows a Kwai login: auto-login, token refresh and logout. Each test starts from a
 * fresh login made in @Before, and that login's pluginData is kept for comparison. Session calls
 * make the SDK start an intent, which the test hands to KwaiHandlerActivity. The outcome is then
 * read from awaitResult or from an AllInUserListener. Tests call GameHarness.clearLog before each
 * further request whose result they read.
 */
package com.tencent.gcloud.msdk.login;

import static com.tencent.fantasy.GameHarness.awaitResult;
import static com.tencent.fantasy.GameHarness.awaitStarted;
import static com.tencent.fantasy.GameHarness.deliver;
import static com.tencent.fantasy.GameHarness.kwaiLogin;
import static com.tencent.fantasy.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.kwai.gameserver.KwaiGameServer;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.common.util.TokenStorage;
import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.GameServerTest;
import com.tencent.fantasy.kwai.KwaiHandlerActivity;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KwaiSessionTest extends GameServerTest {
    private JSONObject login;

    @Before
    public void logIn() throws Exception {
        login = new JSONObject(kwaiLogin(activity).getString("pluginData"));
        GameHarness.clearLog();
    }

    /**
     * Makes one auto-login round trip: it checks the command the SDK sent, hands that intent to
     * KwaiHandlerActivity and returns the result under 109. Callers clear the log before each
     * call.
     */
    private JSONObject autoLoginAnswer(String expectedCommand) throws Exception {
        MSDKPlatform.Login.autoLogin();
        Intent answer = awaitStarted(activity);
        assertEquals(expectedCommand, answer.getStringExtra("kwai_command"));
        deliver(KwaiHandlerActivity.class, answer);
        return awaitResult(109);
    }

    @Test
    public void autoLoginRefreshesTheToken() throws Exception {
        MSDKPlatform.Login.autoLogin();
        deliver(KwaiHandlerActivity.class, awaitStarted(activity));
        JSONObject ret = awaitResult(109);

        assertEquals(0, ret.getInt("retCode"));
        // The result must report methodNameID 111 and a new game_token for the same game_id.
        // autoLoginFlags must be false, and the SDK account must now hold the new token.
        assertEquals(111, ret.getInt("methodNameID"));
        JSONObject refreshed = new JSONObject(ret.getString("pluginData"));
        assertEquals(login.getString("game_id"), refreshed.getString("game_id"));
        assertNotEquals(login.getString("game_token"), refreshed.getString("game_token"));
        assertFalse(new JSONObject(ret.getString("extraJson")).getBoolean("autoLoginFlags"));
        assertEquals(refreshed.getString("game_token"), AllInSDKClient.getAccount().getGameToken());
    }

    /**
     * Changes one thing per step and checks the thirdCode: scope "live" gives -1008; a forged
     * refresh token gives ERROR_USER_EXPIRED; server down gives -1003; cleared storage gives
     * -1004; a finished activity gives -1002.
     */
    @Test
    public void autoLoginFailuresAreMapped() throws Exception {
        AllInSDKClient.setScopes(Arrays.asList("live"));
        JSONObject ret = autoLoginAnswer("kwai.localtoken.autologin");
        assertEquals(9999, ret.getInt("retCode"));
        assertEquals(-1008, ret.getInt("thirdCode"));

        // The scopes are restored first, so the forged refresh token is the only difference in
        // this step.
        AllInSDKClient.setScopes(Arrays.asList("following", "relation"));
        TokenStorage.saveRefreshToken(KwaiAPIFactory.getContext(), "forged", "kwai");
        GameHarness.clearLog();
        ret = autoLoginAnswer("kwai.localtoken.autologin");
        assertEquals(KwaiGameServer.ERROR_USER_EXPIRED, ret.getInt("thirdCode"));

        withServerDown(() -> {
            GameHarness.clearLog();
            assertEquals(-1003, autoLoginAnswer("kwai.localtoken.autologin").getInt("thirdCode"));
        });

        TokenStorage.clear(KwaiAPIFactory.getContext(), "kwai");
        GameHarness.clearLog();
        assertEquals(-1004, autoLoginAnswer("kwai.localtoken.autologin").getInt("thirdCode"));

        // With the activity finished, no intent is awaited; auto-login answers -1002 directly
        // under 109.
        activity.finish();
        GameHarness.clearLog();
        MSDKPlatform.Login.autoLogin();
        assertEquals(-1002, awaitResult(109).getInt("thirdCode"));
    }

    @Test
    public void refreshTokenGivesTheNewToken() throws Exception {
        // Holds a String token on success or a boxed Integer error code. This is why
        // assertEquals(-1004, result[0]) compares two Integer objects and passes.
        final Object[] result = {null};
        AllInUserListener listener = new AllInUserListener() {
            @Override
            public void onSuccess(AccountModel model) {
                result[0] = model.getGameToken();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result[0] = errorCode;
            }
        };
        AllInSDKClient.refreshToken(listener);
        Intent answer = awaitStarted(activity);
        assertEquals("kwai.localtoken.refresh", answer.getStringExtra("kwai_command"));
        deliver(KwaiHandlerActivity.class, answer);
        // waitFor polls until a listener call fills result[0]; it is reset to null before the
        // second round for the same reason.
        waitFor(() -> result[0] != null);
        assertNotEquals(login.getString("game_token"), result[0]);
        assertEquals(result[0], AllInSDKClient.getAccount().getGameToken());

        // With storage cleared, refresh still starts an intent, but onError reports -1004.
        TokenStorage.clear(KwaiAPIFactory.getContext(), "kwai");
        result[0] = null;
        AllInSDKClient.refreshToken(listener);
        deliver(KwaiHandlerActivity.class, awaitStarted(activity));
        waitFor(() -> result[0] != null);
        assertEquals(-1004, result[0]);
    }

    @Test
    public void logoutEndsTheTokenAtTheServer() throws Exception {
        MSDKPlatform.Login.logout("Kwai", "", false);
        JSONObject ret = awaitResult(108);
        assertEquals(0, ret.getInt("retCode"));
        // The server's record is waited for separately from the 108 result. It must be
        // "game_id:game_token" of the @Before login.
        waitFor(() -> !server.getLoggedOut().isEmpty());
        assertEquals(Arrays.asList(login.getString("game_id") + ":" + login.getString("game_token")), server.getLoggedOut());
        assertNull(TokenStorage.getGameToken(KwaiAPIFactory.getContext(), "kwai"));
        assertNull(AllInSDKClient.getAccount().getGameId());

        GameHarness.clearLog();
        // A second logout, with nothing stored, still reports retCode 0 and adds nothing to the
        // server's list, which stays at one entry.
        new KwaiLogin("again").logout(new com.tencent.gcloud.msdk.api.MSDKBaseParams("again", 117));
        assertEquals(0, awaitResult(108).getInt("retCode"));
        assertEquals(1, server.getLoggedOut().size());
    }
}
