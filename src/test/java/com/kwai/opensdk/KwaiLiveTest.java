/*
 * Exercises the SDK's live and watch-live entry points in Robolectric against the local game
 * server that GameServerTest keeps running for the class. Before each test, logIn completes a full
 * H5 login to get the game id and token that the live calls need. It also registers listeners that
 * collect every LiveInfo into the live and watch lists. kwaiAnswers plays the other app's side: it
 * takes the authorization intent the game started and sends an answer back to the callback
 * activity that the request named.
 */
package com.kwai.opensdk;

import static com.tencent.fantasy.GameHarness.awaitStarted;
import static com.tencent.fantasy.GameHarness.installKwaiApp;
import static com.tencent.fantasy.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.gameserver.KwaiGameServer;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginView;
import com.kwai.sdk.KwaiSDK;
import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.GameServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KwaiLiveTest extends GameServerTest {
    private String gameId;
    private String gameToken;
    /**
     * When a result comes through the app's answer, tests read these lists only after waitFor.
     * When the SDK fails at once, as with no app installed, they read them directly.
     */
    private final List<LiveInfo> live = new ArrayList<>();
    private final List<LiveInfo> watch = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        // kwaiLogin returns the game's 109 result, whose pluginData field is itself a JSON string,
        // hence the second parse.
        JSONObject login = new JSONObject(GameHarness.kwaiLogin(activity).getString("pluginData"));
        gameId = login.getString("game_id");
        gameToken = login.getString("game_token");
        // The listeners are registered on this factory instance, but later calls go through
        // KwaiSDK or other factory instances, and the tests still expect those results to land in
        // these lists.
        IKwaiAPI api = KwaiAPIFactory.createKwaiAPI();
        api.registerLiveListener(live::add);
        api.registerWatchLiveListener(watch::add);
    }

    /** The Kwai app authorizes (code 1 with a code) or refuses (its error code) the request. */
    private void kwaiAnswers(int errorCode) {
        // awaitStarted skips started intents without a kwai_command extra, so this finds the
        // authorization request even if other activities were started first.
        Intent ask = awaitStarted(activity);
        assertEquals("kwai://authorization", ask.getDataString());
        // The answer is built from the request itself: the same command and game params, aimed at
        // the activity named in kwai_request_callback_activity, with the given error code.
        Intent answer = new Intent().setClassName(activity.getPackageName(), ask.getStringExtra("kwai_request_callback_activity"))
                .putExtra("kwai_command", ask.getStringExtra("kwai_command"))
                .putExtra("kwai_response_error_code", errorCode)
                .putExtra("kwai_response_game_params", ask.getStringExtra("kwai_request_game_params"));
        // Only a success (1) carries a code; the server issues it for the request's app id and
        // scope, with the fixed value streamer.
        if (errorCode == 1) {
            answer.putExtra("kwai_response_code", server.issueCode(ask.getStringExtra("kwai_request_app_id"), "streamer",
                    ask.getStringExtra("kwai_request_scope")));
        }
        GameHarness.answerAsKwaiApp(answer);
    }

    @Test
    public void requestLiveGivesTheLiveLogin() {
        installKwaiApp(2);
        KwaiSDK.requestLive(activity, gameId, gameToken, null);
        // peekNextStartedActivity leaves the intent queued so kwaiAnswers can still take it; a
        // live request must ask for both the user_info and live scopes.
        assertEquals("user_info,live", shadowOf(activity).peekNextStartedActivity().getStringExtra("kwai_request_scope"));
        kwaiAnswers(1);
        // With a success answer, the result carries code 1, a user id with the live_openid_ prefix
        // and the name kwai_user.
        waitFor(() -> live.size() == 1);
        assertEquals(1, live.get(0).getResultCode());
        assertTrue(live.get(0).getUserId().startsWith("live_openid_"));
        assertEquals("kwai_user", live.get(0).getUserName());

        // A second request refused with the cancel code must still append a result carrying that
        // code, and must leave the watch list empty.
        KwaiSDK.requestLive(activity, gameId, gameToken, null);
        kwaiAnswers(ResultCode.LIVE_FAIL_CANCEL_BY_USER);
        waitFor(() -> live.size() == 2);
        assertEquals(ResultCode.LIVE_FAIL_CANCEL_BY_USER, live.get(1).getResultCode());
        assertTrue(watch.isEmpty());
    }

    @Test
    public void requestLiveWithoutTheApp() {
        // With installKwaiApp never called, the failure is reported with the not-installed code
        // before requestLive returns, so no waiting is needed.
        KwaiAPIFactory.createKwaiAPI().requestLive(activity, gameId, gameToken);
        assertEquals(1, live.size());
        assertEquals(ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT, live.get(0).getResultCode());
    }

    @Test
    public void requestWatchLiveGivesTheWatchLogin() {
        installKwaiApp(2);
        KwaiAPIFactory.createKwaiAPI().requestWatchLive(activity, gameId, gameToken);
        // Watch-live uses its own command and reports only to the watch listener, never to the
        // live one.
        assertEquals("kwai.watchlive", shadowOf(activity).peekNextStartedActivity().getStringExtra("kwai_command"));
        kwaiAnswers(1);
        waitFor(() -> watch.size() == 1);
        assertEquals(1, watch.get(0).getResultCode());
        assertTrue(live.isEmpty());
    }

    @Test
    public void refreshWatchLiveAsksTheServer() {
        IKwaiAPI api = KwaiAPIFactory.createKwaiAPI();
        // refreshWatchLive returns its LiveInfo directly rather than through a listener.
        LiveInfo info = api.refreshWatchLive(activity, gameId, gameToken, "stream-1");
        assertEquals(1, info.getResultCode());
        assertEquals("kwai_user", info.getUserName());
        // An empty stream id gives null rather than a LiveInfo. An empty game id gives result
        // -1001, and a token the server never issued gives the server's ERROR_USER code.
        assertNull(api.refreshWatchLive(activity, gameId, gameToken, ""));
        assertEquals(-1001, api.refreshWatchLive(activity, "", gameToken, "stream-1").getResultCode());
        assertEquals(KwaiGameServer.ERROR_USER, api.refreshWatchLive(activity, gameId, "forged", "stream-1").getResultCode());
    }

    @Test
    public void changeLiveUserTellsTheKwaiApp() {
        KwaiAPIFactory.createKwaiAPI().changeLiveUser(activity, gameId, gameToken);
        Intent change = awaitStarted(activity);
        assertEquals("kwai.live.changeuser", change.getStringExtra("kwai_command"));
        assertEquals(gameId, change.getStringExtra("extra_game_id"));
        assertEquals(gameToken, change.getStringExtra("extra_game_token"));

        // Once the activity is finishing, changeLiveUser must start nothing carrying a
        // kwai_command. Idling for 300 ms gives any delayed start time to show up before the queue
        // is drained.
        activity.finish();
        KwaiAPIFactory.createKwaiAPI().changeLiveUser(activity, gameId, gameToken);
        final long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Drains every intent started since the finish; only one with a command extra would count
        // as a change request.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getStringExtra("kwai_command"));
        }
    }

    @Test
    public void userProtocolPageAndItsBridge() {
        KwaiLoginView choice = GameHarness.openChoiceScreen(new int[1]);
        choice.getView().findViewById(ResourceUtil.getId(activity, "user_proto_tv")).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The click may start other activities first, so the queue is read until the web page's
        // intent appears.
        while (!KwaiWebViewActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(activity).getNextStartedActivity();
        }
        KwaiWebViewActivity page = Robolectric.buildActivity(KwaiWebViewActivity.class, open).setup().get();
        // The title bar is the first child of the first child of the content view. Child 0 is the
        // title text, 1 is the right button, and 2 is the view that setRightRedDotVisible shows.
        LinearLayout titleBar = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        titleBar = (LinearLayout) titleBar.getChildAt(0);
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "kwai_opensdk_user_proto")),
                ((TextView) titleBar.getChildAt(0)).getText().toString());
        // The cookies set for the page URL must carry the logged-in game id.
        assertTrue(CookieManager.getInstance().getCookie(open.getStringExtra("extra_url")).contains("game_id=" + gameId));

        // invoke calls a page bridge method by name with a JSON argument; true means it was
        // accepted, and closeWebView with an empty object reports false.
        assertTrue(page.invoke("setRightBtnText", "{\"text\":\"Share\",\"callback\":\"onShare\"}"));
        assertTrue(page.invoke("setRightRedDotVisible", "{\"visible\":true}"));
        // An always-true condition makes waitFor idle the main looper exactly once, letting the
        // posted title-bar updates apply before they are read.
        GameHarness.waitFor(() -> true);
        assertEquals("Share", ((TextView) titleBar.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, titleBar.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, titleBar.getChildAt(2).getVisibility());
        assertTrue(!page.invoke("closeWebView", "{}"));

        // Back must finish the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
