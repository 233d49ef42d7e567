/*
 * Checks the QQ login channel with Robolectric, starting a fresh game activity before each test
 * and finishing it after. The test plays the QQ app: it takes the intent the login started for
 * result and checks it targets com.tencent.mobileqq. It then calls onActivityResult with
 * Tencent.REQUEST_LOGIN and a key_response JSON, and reads what the game receives through
 * awaitResult. Cases cover a good answer, a bad answer, a cancel, an empty app id,
 * initialize(null) and logout.
 */
package com.tencent.gcloud.msdk.login;

import static com.tencent.fantasy.GameHarness.awaitResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.MainActivity;
import com.tencent.gcloud.msdk.QQLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    private MainActivity activity;

    @Before
    public void startGame() {
        activity = GameHarness.startGame();
    }

    @After
    public void endGame() {
        // badAnswersAndMissingSetup empties QQ_APP_ID, so it is written back here before the next
        // test.
        IT.putConfig("QQ_APP_ID", "1101234567");
        activity.finish();
    }

    /** The QQ app's answer to the login it was asked for. */
    private void answer(int resultCode, String response) {
        // Takes the next started-for-result intent off the queue, so each call answers one pending
        // request. A null response sends no data intent, as in the cancel case.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", ask.getPackage());
        activity.onActivityResult(Tencent.REQUEST_LOGIN, resultCode,
                response == null ? null : new Intent().putExtra("key_response", response));
    }

    private void skipPermissionRequest() {
        // Drops the intent started for result before login, so the next one read is the QQ login
        // request.
        shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loginWithTheQQAppsAnswer() throws Exception {
        skipPermissionRequest();
        MSDKPlatform.Login.login("QQ", "", "", "");
        // peek leaves the intent queued, so answer() can still take it.
        Intent ask = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("get_simple_userinfo", ask.getStringExtra("scope"));
        assertEquals(Tencent.REQUEST_LOGIN, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // The answer's openid must come back as channelOpenID, and access_token and pay_token must
        // land in pluginData.
        answer(Activity.RESULT_OK, "{\"openid\":\"QQ0PEN\",\"access_token\":\"AT\",\"pay_token\":\"PT\",\"expires_in\":\"7776000\"}");

        JSONObject ret = awaitResult(109);
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("QQ", ret.getString("channel"));
        assertEquals(2, ret.getInt("channelID"));
        assertEquals("QQ0PEN", ret.getString("channelOpenID"));
        JSONObject pluginData = new JSONObject(ret.getString("pluginData"));
        assertEquals("AT", pluginData.getString("access_token"));
        assertEquals("PT", pluginData.getString("pay_token"));
        // After a handled answer, nothing remains under key 1 in
        // QQLifeCycleObserver.mQQMessageQueue.
        assertNull(QQLifeCycleObserver.mQQMessageQueue.get(1));
    }

    @Test
    public void badAnswersAndMissingSetup() throws Exception {
        skipPermissionRequest();
        MSDKPlatform.Login.login("QQ", "all", "", "");
        // An answer without pay_token and with expires_in "1" must fail with retCode 9999 and
        // thirdCode 11.
        answer(Activity.RESULT_OK, "{\"openid\":\"QQ0PEN\",\"access_token\":\"AT\",\"expires_in\":\"1\"}");
        JSONObject ret = awaitResult(101);
        assertEquals(9999, ret.getInt("retCode"));
        assertEquals(11, ret.getInt("thirdCode"));

        GameHarness.clearLog();
        MSDKPlatform.Login.login("QQ", "all", "", "");
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled answer with no data intent gives retCode 2.
        assertEquals(2, awaitResult(101).getInt("retCode"));

        GameHarness.clearLog();
        IT.putConfig("QQ_APP_ID", "");
        // With an empty QQ_APP_ID, a QQLogin built directly reports retCode 17 with thirdCode 13,
        // and no answer is given.
        new QQLogin("noid").login(new MSDKLoginParams("noid", 112, "QQ", "", ""));
        ret = awaitResult(101);
        assertEquals(17, ret.getInt("retCode"));
        assertEquals(13, ret.getInt("thirdCode"));

        GameHarness.clearLog();
        IT.putConfig("QQ_APP_ID", "1101234567");
        // Calling initialize(null) before the QQLogin is built also yields thirdCode 13, even with
        // the app id restored.
        MSDKPlatform.initialize(null);
        new QQLogin("early").login(new MSDKLoginParams("early", 112, "QQ", "", ""));
        assertEquals(13, awaitResult(101).getInt("thirdCode"));
    }

    @Test
    public void logoutClearsTheQQSession() throws Exception {
        QQLogin qq = new QQLogin("out");
        // Reflection reaches the private mTencent to seed an open id, so that logout has a session
        // to clear.
        Field field = QQLogin.class.getDeclaredField("mTencent");
        field.setAccessible(true);
        Tencent tencent = (Tencent) field.get(qq);
        tencent.setOpenId("QQ0PEN");
        qq.logout(new MSDKBaseParams("out", 999));

        JSONObject ret = awaitResult(108);
        // The result reports methodNameID 117 even though the params carry 999. Logout must also
        // empty the open id.
        assertEquals(117, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("", tencent.getOpenId());

        GameHarness.clearLog();
        MSDKPlatform.initialize(null);
        // Logout after initialize(null) still reports retCode 0.
        new QQLogin("early").logout(new MSDKBaseParams("early", 999));
        assertEquals(0, awaitResult(108).getInt("retCode"));
    }
}
