/*
 * Robolectric tests of the MSDK login UI, used the way a player would use it. Each test starts
 * MainActivity, clears any stored login, opens the UI through MSDKPlatform.Login.loginUI, then
 * types into and clicks its views by resource id. Results are checked in three ways: view
 * visibility and text, the text of the latest toast, and the JSON that GameHarness.awaitResult
 * returns for a tag. The account service issues verification codes that the tests read back with
 * getIssuedCode, so registration, login and password reset run end to end. The channel list config
 * is restored after every test, because one test changes it.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import static com.tencent.fantasy.GameHarness.awaitResult;
import static com.tencent.fantasy.GameHarness.msdkResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.fantasy.GameHarness;
import com.tencent.fantasy.MainActivity;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKLoginUITest {
    /**
     * Shared by registerAccount and the login steps; it passes the form's checks, unlike the short
     * and spaced passwords refused in loginFormChecksThenLogsIn.
     */
    private static final String PASSWORD = "Secret#2024";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startGame() {
        // Clears log output left by earlier tests before the activity starts.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // An empty MSDKLoginRet means no stored login, so loginUI shows the forms instead of
        // auto-logging in, as the second half of openShowsTheFormsOrAutoLogsIn shows.
        MSDKPlatform.Login.setLoginRet(new MSDKLoginRet());
    }

    @After
    public void endGame() {
        // Puts back the five-channel list that channelButtonsAndTheMoreList expects when it starts
        // and then overwrites.
        IT.putConfig("MSDK_LOGIN_UI_CHANNELS_LIST", "Kwai,QQ,WeChat,Facebook,Passport");
        activity.finish();
    }

    private void idle() {
        // Runs everything posted to the main looper, so work queued by clicks, toasts and
        // callbacks finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String toast() {
        // The UI's toasts use their own view, so the text is read through
        // msdk_login_ui_toast_textview; this fails if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msdk_login_ui_toast_textview)).getText().toString();
    }

    private String string(String name) {
        // Strings are looked up by resource name, so expected texts follow the app's resources
        // instead of being written into the test.
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    /**
     * Labels come back in child order; the cast assumes every child of the container is a Button.
     */
    private List<String> channelButtons() {
        ViewGroup container = (ViewGroup) view(R.id.msdk_login_ui_channels_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(((Button) container.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** An account of MSDK's account service, made as the register form makes it. */
    private void registerAccount(String account) throws Exception {
        // Follows the register form's steps: request a code for the account, idle so it is issued,
        // then log in with type register and the code the service handed out.
        MSDKPlatform.Account.requestVerifyCode("Passport", account, 0, 1, "en", "", "{}");
        idle();
        MSDKPlatform.Login.login("Passport", "", "", new JSONObject().put("type", "register").put("account", account)
                .put("password", PASSWORD).put("verifyCode", MSDKPlatform.Account.getIssuedCode(account)).toString());
        idle();
        // The stored login is reset and the log cleared, so the test begins with no login and none
        // of the registration's output.
        MSDKPlatform.Login.setLoginRet(new MSDKLoginRet());
        ShadowLog.clear();
    }

    private void login(String account, String password) {
        // Clicking also idles the looper, so the form's checks and any toast are done when login
        // returns.
        type(R.id.msdk_login_ui_mobile_email_enter, account);
        type(R.id.msdk_login_ui_password_enter, password);
        click(R.id.msdk_login_ui_login_btn);
    }

    @Test
    public void openShowsTheFormsOrAutoLogsIn() {
        MSDKPlatform.Login.loginUI("", "{\"countDownTime\":30}");
        // With no stored login the UI opens on the closable login form with the progress layer
        // hidden.
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_close).getVisibility());
        assertEquals(string("login_tencent_game_passport"), ((TextView) view(R.id.msdk_login_ui_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.msdk_login_ui_progressbar_layout).getVisibility());
        click(R.id.msdk_login_ui_register_btn);
        type(R.id.msdk_register_enter_mobile_email, "13800138000");
        click(R.id.msdk_register_send_verification_code);
        Button send = (Button) view(R.id.msdk_register_send_verification_code);
        // Right after a send, the button is disabled and shows the remaining seconds, 60s at that
        // moment.
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        click(R.id.msdk_login_ui_close);

        MSDKLoginRet stored = new MSDKLoginRet();
        stored.openID = "msdk-open-1";
        stored.channel = "Passport";
        MSDKPlatform.Login.setLoginRet(stored);
        // A stored openID and channel make loginUI skip the form and show the auto-login progress
        // text.
        MSDKPlatform.Login.loginUI("", "");
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_progressbar_layout).getVisibility());
        assertEquals(string("auto_login_in_progress"), ((TextView) view(R.id.msdk_login_ui_progressbar_text)).getText().toString());
        // isShown rather than getVisibility, because a hidden parent hides the button even when
        // its own visibility is unchanged.
        assertFalse(view(R.id.msdk_login_ui_login_btn).isShown());
    }

    @Test
    public void loginFormChecksThenLogsIn() throws Exception {
        registerAccount("player@example.com");
        MSDKPlatform.Login.loginUI("", "");
        // Each row holds an account, a password and the name of the string the toast must show: an
        // empty account, an account that is neither mobile nor email, a too-short password, and a
        // password containing spaces.
        String[][] refused = {{"", PASSWORD, "please_enter_mobile_email"},
                {"not-an-account", PASSWORD, "please_enter_valid_email_mobile_number"},
                {"player@example.com", "short", "please_enter_login_password"},
                {"player@example.com", "with space 1", "entered_password_contain_invalid_charaters"}};
        for (String[] r : refused) {
            login(r[0], r[1]);
            assertEquals(string(r[2]), toast());
        }
        // None of the refused attempts reached MSDK, so no result was recorded.
        assertTrue(msdkResults().isEmpty());

        // A well-formed but wrong password does reach MSDK: the toast carries the service's
        // message, the form stays open, and exactly one result is recorded.
        login("player@example.com", "Wrong#2024x");
        assertEquals("wrong account or password", toast());
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());
        assertEquals(1, msdkResults().size());
        // The failed login reports under tag 108 with methodNameID 117, the same pair the logout
        // below reports.
        assertEquals(117, awaitResult(108).getInt("methodNameID"));

        login("player@example.com", PASSWORD);
        JSONObject ret = awaitResult(101);
        assertEquals(123, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("Passport", ret.getString("channel"));
        // After a successful login the UI is removed, so its close view is no longer found.
        assertNull(view(R.id.msdk_login_ui_close));

        ShadowLog.clear();
        // Reopening after a successful login skips the form and logs in again, now with the
        // account as channelOpenID.
        MSDKPlatform.Login.loginUI("", "");
        ret = awaitResult(101);
        assertEquals(123, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals("player@example.com", ret.getString("channelOpenID"));
        assertNull(view(R.id.msdk_login_ui_close));
        assertEquals("player@example.com", MSDKPlatform.Login.getLoginRet().channelOpenID);

        MSDKPlatform.Login.logout("Passport", "", false);
        ret = awaitResult(108);
        assertEquals(117, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        // Logout leaves the stored openID as an empty string.
        assertEquals("", MSDKPlatform.Login.getLoginRet().openID);
    }

    @Test
    public void registerWithTheCodeSent() throws Exception {
        MSDKPlatform.Login.loginUI("", "");
        click(R.id.msdk_login_ui_register_btn);
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_back).getVisibility());
        type(R.id.msdk_register_enter_mobile_email, "new@example.com");
        click(R.id.msdk_register_send_verification_code);
        String code = MSDKPlatform.Account.getIssuedCode("new@example.com");
        type(R.id.msdk_register_enter_password, PASSWORD);
        // The repeated password differs by one character, so the form refuses it with a toast
        // before the code is checked.
        type(R.id.msdk_register_enter_password_again, PASSWORD + "x");
        type(R.id.msdk_register_enter_verfication_code, code);
        click(R.id.msdk_register_account_register_button);
        assertEquals(string("two_password_are_different"), toast());

        type(R.id.msdk_register_enter_password_again, PASSWORD);
        // Chooses a six-digit code that is never equal to the issued one, so the service must
        // reject it.
        type(R.id.msdk_register_enter_verfication_code, "111111".equals(code) ? "222222" : "111111");
        click(R.id.msdk_register_account_register_button);
        assertEquals("wrong verification code", toast());

        // The register form is opened again and a fresh code is requested before the correct
        // attempt.
        click(R.id.msdk_login_ui_register_btn);
        type(R.id.msdk_register_enter_mobile_email, "new@example.com");
        click(R.id.msdk_register_send_verification_code);
        type(R.id.msdk_register_enter_password, PASSWORD);
        type(R.id.msdk_register_enter_password_again, PASSWORD);
        type(R.id.msdk_register_enter_verfication_code, MSDKPlatform.Account.getIssuedCode("new@example.com"));
        click(R.id.msdk_register_account_register_button);
        // Registering also logs the new account in, so a login result arrives with the email as
        // channelOpenID.
        JSONObject ret = awaitResult(101);
        assertEquals(123, ret.getInt("methodNameID"));
        assertEquals("new@example.com", ret.getString("channelOpenID"));
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        registerAccount("forgetful@example.com");
        MSDKPlatform.Login.loginUI("", "");
        click(R.id.msdk_login_ui_forgot_password);
        // The title switches to the reset-password text, and back returns to the login form.
        assertEquals(string("login_tencent_game_passport_reset_password"), ((TextView) view(R.id.msdk_login_ui_title)).getText().toString());
        click(R.id.msdk_login_ui_back);
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());

        click(R.id.msdk_login_ui_forgot_password);
        type(R.id.msdk_forget_password_enter_mobile_email, "forgetful@example.com");
        click(R.id.msdk_forget_password_send_verification_code);
        type(R.id.msdk_forget_password_enter_password, "NewPass#2025");
        type(R.id.msdk_forget_password_enter_password_again, "NewPass#2025");
        String code = MSDKPlatform.Account.getIssuedCode("forgetful@example.com");
        // The same trick as in registration gives a code that never matches the issued one, so the
        // reset fails with reset_password_failed.
        type(R.id.msdk_forget_password_enter_verfication_code, "111111".equals(code) ? "222222" : "111111");
        click(R.id.msdk_forget_password_reset_button);
        assertEquals(string("reset_password_failed"), toast());

        // A new code is requested; the new-password fields keep their text from the failed attempt
        // and are not typed again.
        click(R.id.msdk_forget_password_send_verification_code);
        type(R.id.msdk_forget_password_enter_verfication_code, MSDKPlatform.Account.getIssuedCode("forgetful@example.com"));
        click(R.id.msdk_forget_password_reset_button);
        assertEquals(string("reset_password_success"), toast());
        // A successful reset returns to the login form and empties the reset form's account field.
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());
        assertEquals("", ((TextView) view(R.id.msdk_forget_password_enter_mobile_email)).getText().toString());

        // Logging in with the new password shows that the reset took effect.
        login("forgetful@example.com", "NewPass#2025");
        assertEquals(0, awaitResult(101).getInt("retCode"));
    }

    @Test
    public void channelButtonsAndTheMoreList() {
        MSDKPlatform.Login.loginUI("", "");
        // With five channels configured, only the first three get their own buttons and a
        // more_channels button takes fourth place; with four, at the end of this test, all four
        // get buttons.
        assertEquals(java.util.Arrays.asList("Kwai", "QQ", "WeChat", string("more_channels")), channelButtons());
        ((ViewGroup) view(R.id.msdk_login_ui_channels_container)).getChildAt(2).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MSDK").toString().contains("login WeChat with permissions [scope_what_you_want]"));

        ((ViewGroup) view(R.id.msdk_login_ui_channels_container)).getChildAt(3).performClick();
        ListView more = (ListView) view(R.id.msdk_login_ui_more_channels_list_view);
        // The shadow ListView needs populateItems before its items can be counted or clicked.
        shadowOf(more).populateItems();
        // The more list holds the two remaining channels, with Facebook first.
        assertEquals(2, more.getAdapter().getCount());
        assertEquals("Facebook", more.getAdapter().getItem(0));
        shadowOf(more).performItemClick(0);
        assertTrue(ShadowLog.getLogsForTag("MSDK").toString().contains("login Facebook with permissions [public_profile]"));
        click(R.id.msdk_login_ui_more_channels_cancel_button);
        // Cancel hides the more list.
        assertFalse(more.isShown());
        click(R.id.msdk_login_ui_close);

        IT.putConfig("MSDK_LOGIN_UI_CHANNELS_LIST", "Kwai,QQ,WeChat,Facebook");
        MSDKPlatform.Login.loginUI("", "");
        assertEquals(java.util.Arrays.asList("Kwai", "QQ", "WeChat", "Facebook"), channelButtons());
    }

    @Test
    public void wakeupOffersToSwitchAccount() throws Exception {
        MSDKLoginRet stored = new MSDKLoginRet();
        stored.openID = "msdk-open-1";
        // The wake-up login and the stored login differ only in openID, msdk-open-2 against
        // msdk-open-1.
        MSDKLoginRet wakeup = new MSDKLoginRet(119, 1013, 0, "");
        wakeup.openID = "msdk-open-2";

        for (int round = 0; round < 2; round++) {
            // Each round opens the UI with no stored login and then stores one before the wake-up
            // callback, so the UI sees both a stored account and a different incoming one.
            MSDKPlatform.Login.setLoginRet(new MSDKLoginRet());
            MSDKPlatform.Login.loginUI("", "");
            MSDKPlatform.Login.setLoginRet(stored);
            IT.onPluginRetCallback(102, wakeup, "wake");
            // Once the wake-up arrives, the UI offers the switch, hides close and hides the login
            // button.
            assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_switch_account_btn).getVisibility());
            assertEquals(View.GONE, view(R.id.msdk_login_ui_close).getVisibility());
            assertFalse(view(R.id.msdk_login_ui_login_btn).isShown());
            // Round 0 keeps the original account and gets a login result for msdk-open-1; round 1
            // switches, after which the stored login is msdk-open-2.
            if (round == 0) {
                click(R.id.msdk_login_ui_original_account_btn);
                JSONObject ret = awaitResult(101);
                assertEquals(123, ret.getInt("methodNameID"));
                assertEquals("msdk-open-1", ret.getString("openID"));
            } else {
                click(R.id.msdk_login_ui_switch_account_btn);
                assertEquals(string("switch_user_success"), toast());
                assertEquals("msdk-open-2", MSDKPlatform.Login.getLoginRet().openID);
            }
        }
    }

    @Test
    public void closedByTheUserOrTheActivity() throws Exception {
        MSDKPlatform.Login.loginUI("", "");
        click(R.id.msdk_login_ui_close);
        JSONObject ret = awaitResult(101);
        assertEquals(123, ret.getInt("methodNameID"));
        // Closing by hand reports retCode 2 with a user-close message and removes the UI.
        assertEquals(2, ret.getInt("retCode"));
        assertEquals("the login ui is closed by user.", ret.getString("thirdMsg"));
        assertNull(view(R.id.msdk_login_ui_close));

        ShadowLog.clear();
        MSDKPlatform.Login.loginUI("", "");
        // Destroying the activity while the UI is open also closes it with a lifecycle message,
        // and only one result is recorded for that close.
        controller.pause().stop().destroy();
        assertEquals("the login ui is closed by lifecycle.", awaitResult(101).getString("thirdMsg"));
        assertEquals(1, msdkResults().size());
    }

    @Test
    public void ue4ModeUsesADialog() {
        // isUE4Engine true makes the UI a MSDKLoginUIDialog instead of views in the activity; the
        // dialog hides when the activity pauses and shows again on resume.
        MSDKPlatform.Login.loginUI("", "{\"isUE4Engine\":true}");
        MSDKLoginUIDialog dialog = (MSDKLoginUIDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isVisible());
        assertTrue(dialog.findViewById(R.id.msdk_login_ui_login_btn) != null);
        controller.pause();
        assertFalse(dialog.isVisible());
        controller.resume();
        assertTrue(dialog.isVisible());
    }
}
