/*
 * Robolectric tests of KwaiFriend against the local game server that GameServerTest provides,
 * after installKwaiApp. Share and message calls are checked through the intent the plugin starts.
 * They are then answered by delivering a reply intent to HandlerRouteActivity, and the plugin's
 * result is awaited under the tag passed in the call. The tests check how Kwai reply codes map to
 * retCodes. The last test covers requests refused before any reply: no app installed, wrong type,
 * a missing file, and features this plugin does not provide.
 */
package com.tencent.gcloud.msdk.friend;

import static com.tencent.fantasy.GameHarness.awaitResult;
import static com.tencent.fantasy.GameHarness.deliver;
import static com.tencent.fantasy.GameHarness.followRedirect;
import static com.tencent.fantasy.GameHarness.installKwaiApp;
import static com.tencent.fantasy.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.kwai.gameserver.KwaiGameServer;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.share.HandlerRouteActivity;
import com.kwai.opensdk.share.ShareIntentHelper;
import com.kwai.opensdk.social.KwaiOpenSocialAPI;
import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.GameServerTest;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class KwaiFriendTest extends GameServerTest {
    private KwaiFriend friend;

    @Before
    public void makeFriendPlugin() {
        friend = new KwaiFriend("player");
    }

    private Intent awaitIntent(final String action) {
        // A one-slot array lets the lambda store its find, because locals that a lambda captures
        // must be effectively final.
        final Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            // Drains started intents until one with the wanted action turns up; intents with other
            // actions are consumed and lost.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private File file(String name, boolean image) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                // Image files get a real 64x64 PNG so the plugin can build a thumbnail; other
                // files get a short fixed byte header.
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return file;
    }

    /** Another player of the game, who logged in on their own device; returns their game id. */
    private static String otherPlayer(String appId) throws Exception {
        // Runs the OAuth authorize step on the local server as user friend, takes the code from
        // the redirect, and exchanges it at /game/login for that player's game_id.
        String redirect = followRedirect("http://127.0.0.1:18680/oauth2/authorize?app_id=" + appId
                + "&user=friend&redirect_uri=http://127.0.0.1:18680/oauth2/callback");
        String code = Uri.parse(redirect).getQueryParameter("code");
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:18680/game/login?platform=ks&app_id=" + appId
                + "&code=" + code).openStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole response body as one token.
            return new JSONObject(in.useDelimiter("\\A").next()).getString("game_id");
        }
    }

    private JSONObject answerShare(Intent share, int code) throws Exception {
        GameHarness.clearLog();
        // The reply is matched to the share by its traceId; errorCode carries the Kwai code under
        // test.
        deliver(HandlerRouteActivity.class, new Intent().putExtra("traceId", share.getStringExtra("traceId"))
                .putExtra("errorCode", code).putExtra("errorMsg", "kwai says " + code));
        return awaitResult(3);
    }

    private JSONObject answerMessage(int code) throws Exception {
        GameHarness.clearLog();
        // Social replies are marked by kwai_social_resp instead of a traceId.
        deliver(HandlerRouteActivity.class, new Intent().putExtra("kwai_social_resp", true)
                .putExtra("errorCode", code).putExtra("errorMsg", "kwai says " + code));
        return awaitResult(4);
    }

    @Test
    public void videoShareErrorsAreMapped() throws Exception {
        installKwaiApp(2);
        MSDKFriendReqInfo req = new MSDKFriendReqInfo();
        req.type = 10005;
        req.mediaPath = file("clip.mp4", false).getPath();
        req.extraJson = "{\"tags\":\"fun,game\"}";
        // Each pair is a Kwai error code and the expected retCode: 1001 gives 11, 1002 gives 7,
        // and an unlisted code such as 1234 gives 9999.
        int[][] cases = {{1001, 11}, {1002, 7}, {1234, 9999}};
        for (int[] c : cases) {
            // The same request is reused each round, so the plugin must start a new share intent
            // every time.
            friend.share(req, "player", 3);
            Intent share = awaitIntent(ShareIntentHelper.ACTION_SHARE);
            assertEquals("com.smile.gifmaker", share.getPackage());
            assertEquals("SINGLE_VIDEO_EDIT", share.getStringExtra("feature"));
            assertEquals(req.mediaPath, share.getStringExtra("multiMediaAssets"));
            assertEquals("fun,game", share.getStringExtra("tags"));
            JSONObject ret = answerShare(share, c[0]);
            assertEquals(211, ret.getInt("methodNameID"));
            assertEquals(c[1], ret.getInt("retCode"));
        }
    }

    @Test
    public void linkMessageGoesToTheResolvedPlayer() throws Exception {
        GameHarness.kwaiLogin(activity);
        installKwaiApp(2);
        String other = otherPlayer(KwaiAPIFactory.getAppId());
        MSDKFriendReqInfo req = new MSDKFriendReqInfo();
        req.type = 10001;
        req.title = "Join me";
        req.desc = "Raid at nine";
        req.link = "http://127.0.0.1:18680/invite";
        req.thumbPath = file("thumb.png", true).getPath();
        req.user = other;
        // needOpenid2Uid is true for a message aimed at another player's game id.
        assertTrue(friend.needOpenid2Uid(212, req, "player"));

        // Pairs of social reply code and expected retCode: 1 gives 0, -1 gives 2, and -1010 gives
        // 11.
        int[][] cases = {{1, 0}, {-1, 2}, {-1010, 11}};
        for (int[] c : cases) {
            friend.sendMessage(req, "player", 4);
            Intent message = awaitIntent(KwaiOpenSocialAPI.ACTION_SOCIAL);
            assertEquals("Join me", message.getStringExtra("title"));
            assertEquals(req.link, message.getStringExtra("webpage_url"));
            // The target is the resolved open id, not the game id given in user.
            assertTrue(message.getStringExtra("target_open_id").startsWith("openid_"));
            assertNotNull(message.getByteArrayExtra("thumb"));
            JSONObject ret = answerMessage(c[0]);
            assertEquals(212, ret.getInt("methodNameID"));
            assertEquals(c[1], ret.getInt("retCode"));
        }

        // With an empty thumbPath the message carries no thumb; it is answered with code 1 before
        // the next case.
        req.thumbPath = "";
        friend.sendMessage(req, "player", 4);
        assertNull(awaitIntent(KwaiOpenSocialAPI.ACTION_SOCIAL).getByteArrayExtra("thumb"));
        answerMessage(1);

        GameHarness.clearLog();
        // An unknown game id fails the lookup and returns retCode 11.
        req.user = "gid_unknown";
        friend.sendMessage(req, "player", 4);
        assertEquals(11, awaitResult(4).getInt("retCode"));
    }

    @Test
    public void refusedRequests() throws Exception {
        MSDKFriendReqInfo req = new MSDKFriendReqInfo();
        req.type = 10005;
        // Before installKwaiApp, both the share and the message return retCode 15.
        friend.share(req, "player", 5);
        assertEquals(15, awaitResult(5).getInt("retCode"));
        GameHarness.clearLog();
        req.type = 10001;
        friend.sendMessage(req, "player", 6);
        JSONObject ret = awaitResult(6);
        assertEquals(15, ret.getInt("retCode"));
        assertEquals(212, ret.getInt("methodNameID"));

        installKwaiApp(2);
        GameHarness.clearLog();
        // With the app installed, sharing type 10001 returns 7, and a video path that does not
        // exist returns 11.
        friend.share(req, "player", 7);
        assertEquals(7, awaitResult(7).getInt("retCode"));
        GameHarness.clearLog();
        req.type = 10005;
        req.mediaPath = new File(activity.getCacheDir(), "missing.mp4").getPath();
        friend.share(req, "player", 8);
        assertEquals(11, awaitResult(8).getInt("retCode"));

        GameHarness.clearLog();
        // addFriend, queryFriends and sendToGameCenter each return 7 with their own methodNameID;
        // queryFriends and sendToGameCenter report under tags 202 and 201, not under a tag passed
        // in.
        friend.addFriend(req, "player", 9);
        ret = awaitResult(9);
        assertEquals(214, ret.getInt("methodNameID"));
        assertEquals(7, ret.getInt("retCode"));
        friend.queryFriends("", 0, 10, false, "player", "");
        ret = awaitResult(202);
        assertEquals(213, ret.getInt("methodNameID"));
        assertEquals(7, ret.getInt("retCode"));
        friend.sendToGameCenter(req, "player", 10);
        ret = awaitResult(201);
        assertEquals(215, ret.getInt("methodNameID"));
        assertEquals(7, ret.getInt("retCode"));

        // isBackendSupported is false for 211 with type 10005, and needOpenid2Uid is false when
        // user is empty.
        assertFalse(friend.isBackendSupported(211, 10005, "player"));
        req.type = 10001;
        req.user = "";
        assertFalse(friend.needOpenid2Uid(212, req, "player"));
    }
}
