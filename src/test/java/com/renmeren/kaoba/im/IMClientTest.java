/*
 * Tests IMClient and IMService against the stub server without the app's screens. setUp starts the
 * server and builds an IMService with Robolectric, so that binding to it returns that service's
 * binder. It then initialises the client with the configured addresses, creates the service and
 * listens for the session-connected broadcast. tearDown logs out, releases the client and destroys
 * the service. Tests create users with random accounts, log in, and then poll the local database,
 * because sends and pushes complete asynchronously and only show up after the main looper is
 * idled. Group pushes are queued on the server and reach the client through reconnect.
 */
package com.renmeren.kaoba.im;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.R;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.group.ZHTribeProto;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.group.ZHGroupBulletinNotificationProto.ZHGroupBulletinNotification;
import com.dratera.improtocol.proto.group.ZHGroupKickoffNotifyProto.ZHGroupKickoffNotify;
import com.dratera.improtocol.proto.group.ZHGroupMemberCRCCheckProto.ZHGroupMemberCRCCheck;
import com.dratera.improtocol.proto.group.ZHGroupMemberChangeNotificationProto.ZHGroupMemberChangeNotification;
import com.dratera.improtocol.proto.group.ZHGroupProChangedNotificationProto.ZHGroupProChangedNotification;
import com.dratera.improtocol.proto.group.ZHGroupTribeChangedNotificationProto.ZHGroupTribeChangedNotification;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.StaticWrapper;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.app.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.server.ImApi;
import stub.server.StubServer;
import stub.server.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM client against the server stand-in: login, messages, group pushes, refused sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMClientTest {
    /**
     * Built in setUp so its binder can be registered before anything binds; destroyed in tearDown.
     */
    private ServiceController<IMService> service;
    /**
     * Set by the broadcast receiver on each connect; login clears it first so an earlier
     * connection is not counted.
     */
    private boolean connected;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        StaticWrapper.appContext = app; // as KBApplication.onCreate sets it
        service = Robolectric.buildService(IMService.class);
        // Any bindService call for IMService gets this built service's binder, so the client
        // reaches it without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                service.get().onBind(null));
        // Points the client at the configured login, proxy and host addresses; the empty string
        // and the null are passed as they stand.
        IMClient.getInstance().init(app, (short) 0, Configuration.getLoginUrl(), Configuration.getProxyServiceUrl(),
                Configuration.getHost(), Configuration.getHostName(), "", null);
        service.create();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected = true;
            }
        }, new IntentFilter("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT"));
        // Runs the work queued on the main looper during setup before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        IMClient.getInstance().logout();
        IMClient.getInstance().release(RuntimeEnvironment.getApplication());
        service.destroy();
        // AppDriver.reset clears the shared state that the next test would otherwise see.
        AppDriver.reset();
    }

    private static Users.User user() {
        // A random account name keeps users from different tests apart on the shared server; every
        // user gets the password secret.
        return Users.add("im" + UUID.randomUUID(), "secret", "nick");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms each, about ten seconds in
        // all; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void login(Users.User u) throws InterruptedException {
        connected = false;
        IMClient.getInstance().login(u.account, "secret");
        // Both the connect broadcast and session state 4 are required; a wrong password instead
        // leaves state 0, as the next test shows.
        waitFor(() -> connected && IMClient.getInstance().getSessionState() == 4);
    }

    private static IMMessage sendText(long to, String text) throws InterruptedException {
        IMMessage msg = DatabaseHelper.getHelper().getMsgDao()
                .insertMessage(UUID.randomUUID().toString(), to, 65537, text, false, 1, null, true);
        IMClient.getInstance().getMessageModule().sendTextMessage(msg, null, null);
        // The message is stored in state 1 before sending; any other state means the server has
        // answered, and the message is read back from the store for its final state.
        waitFor(() -> DatabaseHelper.getHelper().getMsgDao().getMessageById(msg.getMsg_id()).getState() != 1);
        return DatabaseHelper.getHelper().getMsgDao().getMessageById(msg.getMsg_id());
    }

    private static String lastText(long friendId, boolean group) {
        // Returns the body of the first message that getHistoryMessages gives for the
        // conversation, or null when there is none.
        List<IMMessage> list = DatabaseHelper.getHelper().getMsgDao().getHistoryMessages(friendId, group, 1);
        return list.isEmpty() ? null : list.get(0).getMsg_body();
    }

    @Test
    public void loginReachesSessionDidConnect() throws Exception {
        Users.User a = user();
        login(a);
        assertTrue(IMClient.getInstance().isOnline());
        assertEquals(a.id, com.dratera.improtocol.AppPreference.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordIsNotConnected() throws Exception {
        Users.User a = user();
        IMClient.getInstance().login(a.account, "wrong");
        waitFor(() -> IMClient.getInstance().getSessionState() == 0);
        // The session falls back to state 0 and no connect broadcast arrives.
        assertFalse(connected);
    }

    @Test
    public void textIsSentAndDeliveredToTheOtherUser() throws Exception {
        Users.User a = user();
        Users.User b = user();
        ImApi.befriend(a.id, b.id);
        login(a);
        assertEquals(0, sendText(b.id, "hello b").getState().intValue());

        IMClient.getInstance().logout();
        // Logging in as b afterwards delivers the message waiting on the server, which also
        // creates a's conversation entry on b's side.
        login(b);
        assertEquals("hello b", lastText(a.id, false));
        assertNotNull(DatabaseHelper.getHelper().getMsgFeedDao().getFeedByUid(a.id));
    }

    @Test
    public void refusedSendsAddTheHintOfTheirCode() throws Exception {
        Users.User a = user();
        Users.User b = user();
        Users.User c = user();
        ImApi.befriend(a.id, c.id);
        ImApi.block(c.id, a.id);
        login(a);
        // Both sends end in state 0 even though the server refuses them; the client then writes a
        // local hint whose text depends on the reason, one for a non-contact and one for a
        // blocker.
        assertEquals(0, sendText(b.id, "to a stranger").getState().intValue());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_contact_promp), lastText(b.id, false));
        assertEquals(0, sendText(c.id, "to a blocker").getState().intValue());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_blocked_hint), lastText(c.id, false));
    }

    @Test
    public void groupEventsUpdateTheStore() throws Exception {
        Users.User a = user();
        Users.User b = user();
        Users.User c = user();
        long g = ImApi.createGroup("study", b.id, a.id).id;
        login(a);
        // the group list is fetched after the session connects
        waitFor(() -> DatabaseHelper.getHelper().getGroupDao().getGroupById(g) != null);
        IMGroup group = DatabaseHelper.getHelper().getGroupDao().getGroupById(g);
        assertEquals("study", group.getGroup_name());

        // c is added on the server before the change push, so a later fetch agrees with it; the
        // four pushes wait on the server until reconnect delivers them.
        ImApi.group(g).members.add(c.id);
        ZHUserVCardLite added = ImApi.lite(c.id, 0);
        ImApi.pushToGroup(g, 545, ZHGroupMemberChangeNotification.newBuilder().setGroupId(g).setOpid(b.id).addAdded(added).build());
        ImApi.pushToGroup(g, 548, ZHGroupProChangedNotification.newBuilder().setGroupId(g).setOpid(b.id).setName("exam").build());
        ImApi.pushToGroup(g, 554, ZHGroupBulletinNotification.newBuilder().setGroupId(g).setContent("monday").setTimestamp(1).build());
        ImApi.pushToGroup(g, 550, ZHGroupTribeChangedNotification.newBuilder().setGroupId(g)
                .addRelatedTribes(ZHTribeProto.ZHTribe.newBuilder().setTribeId(7).setName("t")).build());
        IMClient.getInstance().reconnect();
        waitFor(() -> "exam".equals(DatabaseHelper.getHelper().getGroupDao().getGroupById(g).getGroup_name()));
        group = DatabaseHelper.getHelper().getGroupDao().getGroupById(g);
        assertTrue(group.containMember(c.id));
        assertEquals("monday", group.getGroup_bulletin());
        // One related tribe was pushed, so the count is 1.
        assertEquals(1, group.getTribesCount());

        // the server renamed the group without a push: a member hash that differs makes the app refetch it
        ImApi.group(g).name = "renamed";
        ImApi.pushToGroup(g, 547, ZHGroupMemberCRCCheck.newBuilder().setGroupId(g).setMembersHashCode("stale").build());
        IMClient.getInstance().reconnect();
        waitFor(() -> "renamed".equals(DatabaseHelper.getHelper().getGroupDao().getGroupById(g).getGroup_name()));

        // The user is removed on the server and then told by a push. The group stays stored, but
        // no longer as a member, and the kick reason is stored as the group's latest message.
        ImApi.group(g).members.remove(a.id);
        ImApi.push(a.id, 549, ZHGroupKickoffNotify.newBuilder().setGroupId(g).setReason("bye").build());
        IMClient.getInstance().reconnect();
        waitFor(() -> !DatabaseHelper.getHelper().getGroupDao().getGroupById(g).isGroupMember());
        assertEquals("bye", lastText(g, true));
    }
}
