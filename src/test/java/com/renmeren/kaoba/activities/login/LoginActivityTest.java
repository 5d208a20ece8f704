/*
 * Drives the login screen end to end against StubServer, from a fresh AppDriver launch in every
 * test. Outcomes are checked in the UI (toasts, the screen on top, the four home tabs) and in the
 * server's Users records. Sign-in buttons share one helper, which reads the identity each service
 * saved in shared preferences. tearDown resets static state and background work so each test
 * starts as a new process.
 */
package com.renmeren.kaoba.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dratera.improtocol.utils.IMUtils;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.activities.main.MainActivity;
import com.renmeren.kaoba.activities.main.MoreActivity;
import com.renmeren.kaoba.activity.feed.FeedActivity;
import com.renmeren.kaoba.dialog.DisconnectAlertDialog;
import com.renmeren.kaoba.im.HomeMsgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AppDriver.reset();
    }

    /**
     * Expects exactly four tabs in the bar, then builds each tab's activity in order: feed, main,
     * messages, more.
     */
    private static void assertFourTabs(AppDriver d, Activity home) throws Exception {
        assertEquals(4, ((com.dratera.lib.tabpage.TabBarView) home.findViewById(R.id.tab_bar)).getChildCount());
        assertTrue(d.tab(home, 0) instanceof FeedActivity);
        assertTrue(d.tab(home, 1) instanceof MainActivity);
        assertTrue(d.tab(home, 2) instanceof HomeMsgActivity);
        assertTrue(d.tab(home, 3) instanceof MoreActivity);
    }

    @Test
    public void registersLogsOutAndLogsInAgain() throws Exception {
        AppDriver d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        Activity home = d.register(phone, "pw1234");
        // The account must now exist on the server, looked up by the phone number.
        assertNotNull(Users.byAccount(phone));

        // Tab 3 is the MoreActivity tab; logout asks for confirmation in an alert, accepted with
        // its positive button.
        d.tab(home, 3).findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = d.waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_login_user_editor)).setText(phone);
        ((EditText) login.findViewById(R.id.account_login_password_editor)).setText("pw1234");
        login.findViewById(R.id.account_login_button).performClick();

        // Logging in again must reach a fully built home with all four tabs.
        assertFourTabs(d, d.waitFor(HomeTabActivity.class));
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        AppDriver d = AppDriver.launch();
        Activity login = d.toLogin();
        ((EditText) login.findViewById(R.id.account_login_user_editor)).setText("13900000000");
        login.findViewById(R.id.account_login_button).performClick();
        // Settles so the click's toast is shown before it is read.
        d.settle();
        assertEquals("请输入用户名密码", ShadowToast.getTextOfLatestToast());
        assertTrue(d.top() instanceof LoginActivity);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppDriver d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        // The account is created on the server with the right password, so the login fails only
        // because of the password typed below.
        Users.add(phone, "pw1234", null);
        Activity login = d.toLogin();
        ((EditText) login.findViewById(R.id.account_login_user_editor)).setText(phone);
        ((EditText) login.findViewById(R.id.account_login_password_editor)).setText("pw9999");
        login.findViewById(R.id.account_login_button).performClick();
        // This toast's text is read from the titleTv view inside it rather than with
        // getTextOfLatestToast; it must show within 10 s.
        assertTrue(d.settleUntil(() -> ShadowToast.getLatestToast() != null && "用户名或密码错误".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.titleTv)).getText().toString()), 10000));
        assertTrue(d.top() instanceof LoginActivity);
    }

    @Test
    public void anonymousLoginEntersTheHomeTabs() throws Exception {
        AppDriver d = AppDriver.launch();
        d.toLogin().findViewById(R.id.account_login_button_niming).performClick();
        d.waitFor(HomeTabActivity.class);
        // Anonymous login must create a server account named "dev_" plus the device id.
        assertNotNull(Users.byAccount("dev_" + IMUtils.getDeviceId()));
    }

    /** A sign-in service's button through its stand-in to the home tabs; the identity it gave registers as prefix + id. */
    private static void signsInRegistersAndLogsIn(int button, String standin, String key, String prefix) throws Exception {
        AppDriver d = AppDriver.launch();
        d.toLogin().findViewById(button).performClick();
        d.waitFor(HomeTabActivity.class);
        // If nothing was stored, id is null and the lookup uses prefix + "null".
        String id = d.app.getSharedPreferences(standin, Context.MODE_PRIVATE).getString(key, null);
        assertNotNull(Users.byAccount(prefix + id));
    }

    @Test
    public void weiboSignInRegistersAndLogsIn() throws Exception {
        signsInRegistersAndLogsIn(R.id.wb_login_button, "weibo_standin", "uid", "sina_");
    }

    @Test
    public void weChatSignInRegistersAndLogsIn() throws Exception {
        signsInRegistersAndLogsIn(R.id.wechat_login_button, "wechat_standin", "openid", "wx_");
    }

    @Test
    public void tencentWeiboSignInRegistersAndLogsIn() throws Exception {
        signsInRegistersAndLogsIn(R.id.tx_login_button, "tcweibo_standin", "uid", "qq_");
    }

    @Test
    public void kickedSessionShowsTheDisconnectDialogAndOkReturnsToLogin() throws Exception {
        AppDriver d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        Activity home = d.register(phone, "pw1234");
        // Opens the feedback screen, so there is a request ready to send with the old token.
        d.tab(home, 3).findViewById(R.id.feedback_item).performClick();
        Activity feedback = d.waitFor(com.renmeren.kaoba.activities.main.FeedBackAcitivy.class);
        ((EditText) feedback.findViewById(R.id.feedback_opinion)).setText("hello");
        // the same account logs in elsewhere: this device's token is no longer valid (status 2001)
        Users.newToken(Users.byAccount(phone));
        // Sending the feedback makes a request with the now stale token.
        d.clickTitleRight(feedback, 0);
        // the IM session or the feedback request, whichever meets the stale token first, opens it
        d.waitFor(DisconnectAlertDialog.class);
        // both may report it, each with its alert: OK on each leads to the login screen
        assertTrue(d.settleUntil(() -> {
            // Each pass clicks OK on a disconnect dialog found on top, so a second one shown after
            // the first is dismissed on a later pass.
            if (d.top() instanceof DisconnectAlertDialog) {
                ((DisconnectAlertDialog) d.top()).getDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Done only once the login screen is on top; the whole loop has 20 s.
            return d.top() instanceof LoginActivity;
        }, 20000));
    }
}
