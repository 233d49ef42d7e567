/*
 * Robolectric tests of BuglyCrash. init reads the app id, debug flag and the current MSDK login
 * and passes them to Bugly's CrashReport. The instance then forwards log lines, user data and
 * exception reports with attachments. Each test starts the game through GameHarness and then sets
 * config values before calling init.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.MainActivity;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.IT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.tencent.gcloud.msdk.api.crash.MSDKCrash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyCrashTest {
    @Test
    public void initSetsUpBuglyFromTheConfig() {
        MainActivity activity = GameHarness.startGame();
        IT.putConfig("Bugly_DEBUG", "true");
        IT.putConfig("BUGLY_APP_ID_ANDROID", "");
        new BuglyCrash().init();
        // An empty app id leaves CrashReport's app id as unknown.
        assertEquals("unknown", CrashReport.getAppID());

        IT.putConfig("BUGLY_APP_ID_ANDROID", "fantasy-bugly-app");
        MSDKLoginRet login = new MSDKLoginRet();
        login.openID = "msdk-open-1";
        MSDKPlatform.Login.setLoginRet(login);
        // A second init with a real id also sets version, channel and the logged-in openID as the
        // user id.
        new BuglyCrash().init();
        assertEquals("fantasy-bugly-app", CrashReport.getAppID());
        assertEquals("1.0.1", CrashReport.getAppVer());
        assertEquals("official", CrashReport.getAppChannel());
        assertEquals("msdk-open-1", CrashReport.getUserId());
    }

    @Test
    public void logLevelsUserDataAndReports() {
        MainActivity activity = GameHarness.startGame();
        IT.putConfig("Bugly_DEBUG", "true");
        BuglyCrash crash = new BuglyCrash();
        crash.init();
        ShadowLog.clear();
        // Levels 0 to 6 are sent, but only 1 to 5 reach the log, mapped in reverse: level 1 logs
        // at Android priority 6 and level 5 at priority 2.
        for (int level = 0; level <= 6; level++) {
            crash.logInfo(level, "game", "line " + level);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            logged.add(item.type + " " + item.msg);
        }
        assertEquals(Arrays.asList("6 line 1", "5 line 2", "4 line 3", "3 line 4", "2 line 5"), logged);

        crash.setUserValue("role", "mage");
        assertEquals("mage", CrashReport.getUserData(activity, "role"));
        crash.setUserId("player-2");
        assertEquals("player-2", CrashReport.getUserId());

        // The attachment set before the report goes out with it; both the text and binary uploads
        // are confirmed only in the MSDK log, so the test polls with waitFor instead of asserting
        // at once.
        MSDKCrash.setAttachment("last scene: arena", new byte[]{1, 2, 3});
        crash.reportException(4, "LuaError", "nil value", "stack", new HashMap<String, String>());
        GameHarness.waitFor(() -> msdkLog().contains("bugly extra message report ok, message : last scene: arena")
                && msdkLog().contains("bugly extraBinaryMessage datas report ok"));
    }

    /**
     * Collects only the message texts logged under the MSDK tag.
     */
    private static List<String> msdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
