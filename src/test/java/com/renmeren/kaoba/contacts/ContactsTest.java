/*
 * Drives the whole app through AppDriver under Robolectric to exercise contacts end to end. Each
 * test registers a fresh user with start, seeds other users and friendships through Users, ImApi
 * and ContactsApi, then clicks through real activities and dialogs, checking both what the screens
 * show and what the local database and the server side recorded. loginAs switches users by logging
 * out from the home activity's fourth tab and logging back in. Every step waits on d.settle or
 * d.settleUntil, because network and IM work completes asynchronously. tearDown resets AppDriver
 * after each test.
 */
package com.renmeren.kaoba.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;
import com.dratera.improtocol.proto.pub.ZHPublic;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.login.LoginActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.afrag.CommonFragActivity;
import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.datacache.KVCacheUtil;
import com.renmeren.kaoba.dialog.AddFriendRequestDialog;
import com.renmeren.kaoba.im.ChatSessionFragActivity;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.MsgSelectContactsFragActivity;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stub.server.ContactsApi;
import stub.server.ImApi;
import stub.server.Users;

/** Contacts from the app's start: friend requests, lists by letter, blocks, phone contacts, public accounts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The driver for the running app; start sets it and every helper uses it, so start must run
     * first in each test.
     */
    private AppDriver d;
    /**
     * The HomeTabActivity of the user logged in now; loginAs unwinds the activity stack down to it
     * and then replaces it with the home of the new login.
     */
    private Activity home;

    @After
    public void tearDown() {
        // Runs after every test, so the next one starts from AppDriver's reset state rather than
        // from this test's users and activities.
        AppDriver.reset();
    }

    /**
     * Registers phone with the shared password, sets the nickname on the server's record of the
     * user, waits until the IM client is online and returns the id the server assigned.
     */
    private long start(String phone, String nickname) throws Exception {
        // AppDriver creates IMService before the app's IMClient.init configures the server, as a
        // device would the other way round: the modules take their address when created.
        IMServerConfig.getInstance().setUrl(Configuration.getProxyServiceUrl());
        d = AppDriver.launch();
        home = d.register(phone, "pw1234");
        // The nickname is set on the server's record directly rather than through the app's
        // profile screens.
        Users.byAccount(phone).nickname = nickname;
        // Blocks until the IM connection is up, so messages and syncs the test triggers next reach
        // this user.
        online();
        return Users.byAccount(phone).id;
    }

    /**
     * Adds a user only through Users, with the same password start uses, so loginAs can later sign
     * in as it; returns its id.
     */
    private static long user(String phone, String nickname) {
        return Users.add(phone, "pw1234", nickname).id;
    }

    /**
     * Switches the running app to another user: it finishes every activity above home, logs out
     * and confirms, fills the login form with phone and the shared password, then waits for the
     * new home and an online IM client.
     */
    private void loginAs(String phone) throws Exception {
        // Unwinding comes first because the logout button lives in home's tab; settling after each
        // finish lets the next activity reach the top before the loop checks again.
        while (d.top() != home) {
            d.top().finish();
            d.settle();
        }
        d.tab(home, 3).findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation, and the positive button proceeds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = d.waitFor(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_login_user_editor)).setText(phone);
        ((EditText) login.findViewById(R.id.account_login_password_editor)).setText("pw1234");
        login.findViewById(R.id.account_login_button).performClick();
        // home is replaced, so later helpers and the next loginAs unwind to this new activity.
        home = d.waitFor(HomeTabActivity.class);
        online();
    }

    private void online() {
        // Waits up to 20 seconds for IMClient to report online and fails the test otherwise; the
        // extra settle then lets work queued on going online run.
        assertTrue(d.settleUntil(() -> IMClient.getInstance().isOnline(), 20000));
        d.settle();
    }

    /** The contact list as the me tab opens it. */
    private UserListFragActivity contacts() throws Exception {
        // Type 1 is the contact list; the tests also open type 2, where blacklisted users appear,
        // and type 4, where followed public accounts appear.
        return list(1);
    }

    private UserListFragActivity list(int type) {
        // Starts UserListFragActivity from whatever is on top and waits until it replaces the top.
        // Comparing with prev, not checking the class, lets one list be opened over another.
        Activity prev = d.top();
        prev.startActivity(new Intent(d.app, UserListFragActivity.class).putExtra("user_list_type", type));
        assertTrue(d.settleUntil(() -> d.top() != prev, 10000));
        return (UserListFragActivity) d.top();
    }

    private static UserListFragment fragment(Activity list) {
        // The list's fragment sits in the R.id.content container; tests read its adapter,
        // searchBar and internalView directly.
        return (UserListFragment) ((UserListFragActivity) list).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** What the list shows: "letter:nickname" per user. */
    private static List<String> shown(Activity list) {
        List<String> out = new ArrayList<>();
        for (ContactsGroup g : fragment(list).adapter.getGroups()) {
            for (IMUser u : g.users) {
                // Each entry joins the group name, the index letter, to the nickname: Bob under
                // group B gives B:Bob, the form every waitShown call uses.
                out.add(g.name + ":" + u.getNickname());
            }
        }
        return out;
    }

    private void waitShown(Activity list, String entry, boolean present) {
        // Polls up to 15 seconds until the entry's presence matches present, so the same helper
        // waits for a row to appear or to go; the entry text is the failure message.
        assertTrue(entry, d.settleUntil(() -> shown(list).contains(entry) == present, 15000));
    }

    /** The row view of the list's first user, as the adapter makes it. */
    private static UserItemHolder firstRow(Activity list) {
        UserListFragment f = fragment(list);
        // Asks the adapter for the child view at group 0, child 0, with internalView as parent, as
        // the list would. The holder is the view's tag, so tests reach its user and listeners
        // without a click on screen.
        View row = f.adapter.getChildView(0, 0, false, null, f.internalView);
        return (UserItemHolder) row.getTag();
    }

    /** The last view showing the text (a dialog's entry comes after a title of the same text). */
    private static View withText(View v, String text) {
        // A view matches when it is a TextView whose text equals text. Children are searched after
        // the view itself, and each later match replaces an earlier one, so the last in
        // depth-first order is returned. It returns null when nothing matches, and callers that
        // click the result then fail with a NullPointerException.
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View inner = withText(((ViewGroup) v).getChildAt(i), text);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    private static EditText firstEdit(View v) {
        // Depth-first search that checks the view itself before its children and returns the first
        // EditText met, or null; it reaches the text box inside the search bar and inside the
        // contact list.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the entry of the dialog on screen. */
    private void choose(String entry) {
        // Uses the latest dialog Robolectric saw, so it must follow the click that shows the
        // dialog and come before any other dialog opens; the settle lets the entry's effect run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), entry).performClick();
        d.settle();
    }

    private IMMessage lastMessage(long friendId) {
        // Asks the DAO for at most one history message with friendId, the newest; an empty
        // conversation gives null.
        List<IMMessage> list = DatabaseHelper.getHelper().getMsgDao().getHistoryMessages(friendId, false, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private IMMessage sendText(long to, String text) {
        // Sends the way the app would: it inserts a message with a random id, type 65537 (the type
        // push also uses for text bodies) and state 1, then hands it to the IM message module.
        IMMessage msg = DatabaseHelper.getHelper().getMsgDao()
                .insertMessage(UUID.randomUUID().toString(), to, 65537, text, false, 1, null, true);
        IMClient.getInstance().getMessageModule().sendTextMessage(msg, null, null);
        // Waits up to 10 seconds for the stored state to leave 1. The wait's result is not
        // asserted, so a message still at 1 is returned as it is and the caller's assertions
        // decide.
        d.settleUntil(() -> DatabaseHelper.getHelper().getMsgDao().getMessageById(msg.getMsg_id()).getState() != 1, 10000);
        // Returns the newest message in the conversation rather than msg, because after the send
        // that may be a hint added by the client instead of the text; the blacklist test relies on
        // this.
        return lastMessage(to);
    }

    @Test
    public void friendRequestAcceptedListsBothByLetterSearchNarrowsDeleteRemoves() throws Exception {
        String pa = AppDriver.newPhone(), pb = AppDriver.newPhone();
        long b = user(pb, "Bob");
        long a = start(pa, "Alice");
        // Index 0 of the title's right buttons opens the add-friend page.
        d.clickTitleRight(contacts(), 0);
        Activity add = d.waitFor(CommonFragActivity.class);
        ((EditText) add.findViewById(R.id.et_add_number)).setText(pb);
        add.findViewById(R.id.btn_add_search).performClick();
        // The result row becomes visible only once the phone lookup answers.
        assertTrue(d.settleUntil(() -> add.findViewById(R.id.add_result_row).getVisibility() == View.VISIBLE, 10000));
        add.findViewById(R.id.btn_add_request).performClick();
        AddFriendRequestDialog dialog = (AddFriendRequestDialog) ShadowDialog.getLatestDialog();
        dialog.getMessageInput().setText("我是Alice想和你一起备考行测申论和面试");
        // The typed note is 21 characters and getMessage returns its first 20, so the dialog caps
        // the note at 20 characters.
        assertEquals("我是Alice想和你一起备考行测申论和面", dialog.getMessage());
        dialog.findViewById(R.id.positive_btn).performClick();
        assertTrue(d.settleUntil(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // On Bob's side the request arrives as a message from Alice, and the chat shows it as her
        // nickname, a full-width colon and the capped note.
        loginAs(pb);
        assertTrue(d.settleUntil(() -> lastMessage(a) != null, 10000));
        IMUIUtils.openChat(d.top(), a);
        View chat = d.waitFor(ChatSessionFragActivity.class).getWindow().getDecorView();
        assertNotNull(withText(chat, "Alice：我是Alice想和你一起备考行测申论和面"));
        withText(chat, "接受").performClick();
        // The accept control hides once acceptance is done, which is the signal to move on.
        assertTrue(d.settleUntil(() -> !withText(chat, "接受").isShown(), 10000));
        UserListFragActivity list = contacts();
        waitShown(list, "A:Alice", true);

        loginAs(pa);
        list = contacts();
        waitShown(list, "B:Bob", true);
        // Back as Alice, Bob is listed, and a message from Bob with the expected opening arrives
        // in their conversation.
        assertTrue(d.settleUntil(() -> lastMessage(b) != null && lastMessage(b).getMsg_body().startsWith("我通过了"), 10000));
        d.settle(); // a reload from the login's syncs replaces a search's result
        // Zed matches no nickname, so Bob's row must leave the list; an empty query restores it.
        firstEdit(fragment(list).searchBar).setText("Zed");
        waitShown(list, "B:Bob", false);
        firstEdit(fragment(list).searchBar).setText("");
        waitShown(list, "B:Bob", true);

        // Builds the delete menu listener around the first row's holder and calls it with a null
        // MenuItem, then confirms the dialog it shows.
        new UserItemHolder$DeleteMenuListener(firstRow(list)).onMenuItemClick(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown(list, "B:Bob", false);
        // A fresh contact sync from the server shows the deletion reached the server, not only the
        // local list: the stored Bob is no longer a real friend.
        IMClient.getInstance().getFriendModule().syncContacts();
        d.settle();
        assertFalse(DatabaseHelper.getHelper().getUserDao().getUserById(b).isRealFriend());
    }

    @Test
    public void blockedUserIsBlacklistedAndRefusedUntilUnblocked() throws Exception {
        String pa = AppDriver.newPhone(), pb = AppDriver.newPhone();
        long b = user(pb, "Bob");
        long a = start(pa, "Alice");
        // ImApi.befriend makes the two friends on the server without going through the request
        // flow.
        ImApi.befriend(a, b);
        UserListFragActivity list = contacts();
        waitShown(list, "B:Bob", true);
        // sharing: a stored user's card carries the name; a user not stored is still shared
        for (String app : new String[] { "com.tencent.mobileqq", "com.tencent.mm" }) {
            // Each package is registered with Robolectric's package manager before the menus are
            // shown; the two share entries used below target them.
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(d.app.getPackageManager()).installPackage(info);
        }
        // showUserMenu is called directly with the row's user instead of through a row click.
        fragment(list).showUserMenu(firstRow(list).user);
        choose("分享给QQ好友");
        // The latest intent in d.outside carries a text that begins with the stored nickname and a
        // colon.
        assertTrue(d.outside.get(d.outside.size() - 1).getStringExtra(Intent.EXTRA_TEXT).startsWith("Bob: "));
        // MenuHelper is built with an id no stored user has, 987654321, and still shares: the text
        // is exactly the link given, with no name before it.
        new MenuHelper(list, 987654321L, "http://www.studyhub.example/u").showMenu();
        choose("分享给微信朋友");
        assertEquals("http://www.studyhub.example/u", d.outside.get(d.outside.size() - 1).getStringExtra(Intent.EXTRA_TEXT));
        fragment(list).showUserMenu(firstRow(list).user);
        choose("加入黑名单");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // list(2) opens the blacklist, where Bob now appears.
        waitShown(list(2), "B:Bob", true);
        // the blacklist recreated (as on a rotation) keeps one list, still the blacklist
        ActivityController<UserListFragActivity> again = Robolectric.buildActivity(UserListFragActivity.class,
                new Intent(d.app, UserListFragActivity.class).putExtra("user_list_type", 2)).setup().recreate();
        assertEquals(1, ((ViewGroup) again.get().findViewById(R.id.content)).getChildCount());
        waitShown(again.get(), "B:Bob", true);
        // It is taken through pause, stop and destroy so it does not linger after the check.
        again.pause().stop().destroy();

        loginAs(pb);
        // The newest message in Bob's conversation with Alice is the library's blocked hint, not
        // the text he sent.
        assertEquals(d.app.getString(com.dratera.improtocol.R.string.msg_blocked_hint), sendText(a, "hello").getMsg_body());

        loginAs(pa);
        list = list(2);
        waitShown(list, "B:Bob", true);
        // Clicking Bob's row in the blacklist opens the menu that holds the removal entry.
        firstRow(list).onClick(null);
        choose("移出黑名单");
        waitShown(list, "B:Bob", false);

        loginAs(pb);
        IMMessage sent = sendText(a, "hello again");
        assertEquals("hello again", sent.getMsg_body());
        // State 0 is the value the tests check a delivered message for.
        assertEquals(0, sent.getState().intValue());
    }

    /** The phone's address book as the contacts provider gives it. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[] { 1, "Li Lei", 1, "k1" });
                c.addRow(new Object[] { 2, "Wang Fang", 1, "k2" });
                return c;
            }
            MatrixCursor c = new MatrixCursor(projection);
            // args must be non-empty; args[0] of "1" gives contact 1 the first number, and any
            // other value gets the second.
            c.addRow(new Object[] { "1".equals(args[0]) ? "13811110001" : "13811110002" });
            return c;
        }

        /**
         * The remaining operations return null or 0, so writes change nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void phoneContactFoundBySearchGetsTheSmsInvite() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Creating the provider with the contacts authority makes the app's contacts queries
        // resolve to PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        start(AppDriver.newPhone(), "Alice");
        d.clickTitleRight(contacts(), 0);
        d.waitFor(CommonFragActivity.class).findViewById(R.id.row_phone_contacts).performClick();
        d.settleUntil(() -> d.top().findViewById(R.id.listContact) != null, 10000);
        ListView contacts = (ListView) d.top().findViewById(R.id.listContact);
        assertTrue(d.settleUntil(() -> contacts.getAdapter().getCount() == 3, 10000));
        firstEdit(contacts).setText("Wang");
        d.settle();
        assertEquals(2, contacts.getAdapter().getCount());
        // Position 1 of the filtered adapter is clicked; the assertions below confirm that the
        // invite went to the second number only.
        contacts.performItemClick(null, 1, 0);
        choose("邀请好友");
        assertTrue(d.settleUntil(() -> ContactsApi.smsInvites("13811110002").size() == 1, 10000));
        assertTrue(ContactsApi.smsInvites("13811110001").isEmpty());
    }

    private long openPublicAccount(String name) {
        // Adds a public account with a one-entry menu through ContactsApi, fetches its card so the
        // user is stored locally, then opens its detail page and returns its id.
        long op = ContactsApi.addPublicOP(name, ZHPublic.ZHPublicOPMenu.newBuilder()
                .addSubMenus(ZHPublic.ZHPublicOPSubMenu.newBuilder().setName("每日一练")).build()).id;
        IMClient.getInstance().getService().getUserModule().fetchUserVcard(null, op, null);
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getUserDao().getUserById(op) != null, 10000));
        // The detail page is started only after the wait above has seen the account stored.
        d.top().startActivity(new Intent(d.app, PublicOPDetailFragActivity.class).putExtra("friend_uid", op));
        d.waitFor(PublicOPDetailFragActivity.class);
        return op;
    }

    @Test
    public void publicAccountFollowedWithItsMenuPinnedThenUnfollowed() throws Exception {
        long a = start(AppDriver.newPhone(), "Alice");
        long op = openPublicAccount("Exam Helper");
        d.settle();
        View follow = withText(d.top().getWindow().getDecorView(), "加关注");
        follow.performClick();
        // Following stores the account's menu in KVCacheUtil under its id as a string; parsing it
        // back gives the entry set up in openPublicAccount.
        assertTrue(d.settleUntil(() -> KVCacheUtil.getBytes(String.valueOf(op)) != null, 10000));
        assertEquals("每日一练", ZHPublic.ZHPublicOPMenu.parseFrom(KVCacheUtil.getBytes(String.valueOf(op)))
                .getSubMenus(0).getName());
        assertTrue(DatabaseHelper.getHelper().getUserDao().isRealFriend(op));
        assertTrue(d.settleUntil(() -> withText(d.top().getWindow().getDecorView(), "取消关注") != null, 10000));
        // pinning from the account's settings puts its conversation above a newer one
        push(op, a, "今日一练");
        long b = user(AppDriver.newPhone(), "Bob");
        // Bob's card is fetched first, so his message has a stored sender.
        IMClient.getInstance().getService().getUserModule().fetchUserVcard(null, b, null);
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getUserDao().getUserById(b) != null, 10000));
        push(b, a, "hi");
        assertEquals(b, firstFeed());
        ((View) withText(d.top().getWindow().getDecorView(), "置顶聊天").getParent()).performClick();
        assertEquals(op, firstFeed());
        // list(4) opens over the detail page and lists the followed account under E.
        waitShown(list(4), "E:Exam Helper", true);
        // Finishing the list returns to the detail page.
        d.top().finish();
        d.waitFor(PublicOPDetailFragActivity.class);
        withText(d.top().getWindow().getDecorView(), "取消关注").performClick();
        assertTrue(d.settleUntil(() -> !DatabaseHelper.getHelper().getUserDao().isRealFriend(op), 10000));
        // A freshly opened list no longer contains the account.
        assertFalse(shown(list(4)).contains("E:Exam Helper"));
        // the page then offers following again; a follow whose answer comes after the page is left holds
        d.top().finish();
        Activity page = d.waitFor(PublicOPDetailFragActivity.class);
        assertTrue(d.settleUntil(() -> withText(page.getWindow().getDecorView(), "加关注") != null, 10000));
        synchronized (ImApi.class) { // the stand-in answers only once the page is gone
            withText(page.getWindow().getDecorView(), "加关注").performClick();
            page.finish();
            // The wait runs while the ImApi lock is still held, so its 5 seconds cover only
            // leaving the page.
            assertTrue(d.settleUntil(() -> d.top() != page, 5000));
        }
        // Once the lock is released the answer arrives, and the account becomes a real friend
        // again even though its page is gone.
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getUserDao().isRealFriend(op), 10000));
    }

    @Test
    public void publicAccountCardIsSentToAPickedContact() throws Exception {
        String pb = AppDriver.newPhone();
        long b = user(pb, "Bob");
        long a = start(AppDriver.newPhone(), "Alice");
        ImApi.befriend(a, b);
        // Syncing stores Bob locally, so the selector can list him.
        IMClient.getInstance().getFriendModule().syncContacts();
        d.settle();
        long op = openPublicAccount("Exam Helper");
        // The detail page's first title button opens the menu that holds the send-card entry.
        d.clickTitleRight(d.top(), 0);
        choose("发送该名片");
        Activity pick = d.waitFor(MsgSelectContactsFragActivity.class);
        waitShown(pick, "B:Bob", true);
        firstRow(pick).onClick(null);
        d.waitFor(ChatSessionFragActivity.class);
        // The chat opens with a confirmation dialog, and accepting it sends the card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(d.settleUntil(() -> lastMessage(b) != null && lastMessage(b).getState() == 0, 10000));
        assertEquals(65538, lastMessage(b).getMsg_type().intValue());
        assertEquals(op, lastMessage(b).getVcard_id().longValue());
    }

    @Test
    public void chatSettingsTurnNotificationsOffAndClearHistory() throws Exception {
        String pb = AppDriver.newPhone();
        long b = user(pb, "Bob");
        long a = start(AppDriver.newPhone(), "Alice");
        ImApi.befriend(a, b);
        IMClient.getInstance().getFriendModule().syncContacts();
        d.settle();
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(b, a, "one");
        // push raises exactly one notification while notifications are on; cancelAll resets the
        // count for the check below.
        assertEquals(1, shadowOf(nm).size());
        nm.cancelAll();

        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        // The settings fragment is hosted by CommonFragActivity through its params, with Bob's id
        // as friend_uid.
        params.clsFrag = SystemUserSettingsFragment.class;
        d.top().startActivity(CommonFragActivity.createIntent(d.app, params).putExtra("friend_uid", b));
        Activity settings = d.waitFor(CommonFragActivity.class);
        d.settle(); // the page's own load of Bob, read before a click but shown after it, would undo it
        ((View) withText(settings.getWindow().getDecorView(), "新消息通知").getParent()).performClick();
        // The toggle writes to the stored user at once, so Bob's notifications are off right after
        // the click.
        assertFalse(DatabaseHelper.getHelper().getUserDao().getUserById(b).msgNotifyEnabled());
        push(b, a, "two");
        assertEquals("two", lastMessage(b).getMsg_body());
        // The message is stored, yet no notification is raised.
        assertEquals(0, shadowOf(nm).size());

        ((View) withText(settings.getWindow().getDecorView(), "清空聊天记录").getParent()).performClick();
        // The row opens a dialog whose entry has the same text as the row, and choose clicks the
        // entry because withText returns the last match.
        choose("清空聊天记录");
        assertTrue(d.settleUntil(() -> lastMessage(b) == null, 10000));
    }

    @Test
    public void chatSettingsOpenedBeforeTheUserIsStored() throws Exception {
        start(AppDriver.newPhone(), "Alice");
        long b = user(AppDriver.newPhone(), "Bob");
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.clsFrag = SystemUserSettingsFragment.class;
        // no such user: the avatar tap does nothing
        d.top().startActivity(CommonFragActivity.createIntent(d.app, params).putExtra("friend_uid", 987654321L));
        Activity none = d.waitFor(CommonFragActivity.class);
        none.findViewById(R.id.iv_avatar).performClick();
        d.settle();
        // The avatar tap leaves the same page on top.
        assertEquals(none, d.top());
        none.finish();
        d.settle();
        // Bob arrives after the page opens; his notification switch then works
        d.top().startActivity(CommonFragActivity.createIntent(d.app, params).putExtra("friend_uid", b));
        Activity settings = d.waitFor(CommonFragActivity.class);
        // The page shows Bob's name only after loading him, so the wait comes before the switch is
        // clicked.
        assertTrue(d.settleUntil(() -> withText(settings.getWindow().getDecorView(), "Bob") != null, 10000));
        ((View) withText(settings.getWindow().getDecorView(), "新消息通知").getParent()).performClick();
        assertFalse(DatabaseHelper.getHelper().getUserDao().getUserById(b).msgNotifyEnabled());
    }

    /** The friend of the messages tab's first conversation. */
    private static long firstFeed() {
        // Throws when no conversation is shown, so callers must have received a message first.
        return DatabaseHelper.getHelper().getMsgFeedDao().getFeedsNotHidden().get(0).getFriend_id();
    }

    /** b's client sends a a text. */
    private void push(long from, long to, String text) {
        // Queues for to, under the value 1025, a message from from with a random id, the current
        // time in seconds, type 65537 and a text body.
        ImApi.push(to, 1025, ZHMessage.newBuilder().setFrom(from).setTo(to).setMessageId(UUID.randomUUID().toString())
                .setTimestamp(System.currentTimeMillis() / 1000).setMessageType(65537)
                .setBody(ZHMessageText.newBuilder().setText(text).build().toByteString()).build());
        // Reconnects the IM client after queueing, then waits until the newest stored message in
        // the conversation with from carries exactly this text.
        IMClient.getInstance().reconnect();
        assertTrue(d.settleUntil(() -> lastMessage(from) != null && text.equals(lastMessage(from).getMsg_body()), 10000));
        d.settle();
    }
}
