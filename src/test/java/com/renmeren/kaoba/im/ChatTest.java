/*
 * Exercises the messages tab and the chat screen end to end: each test launches the app through
 * AppDriver, registers a user, and has ImApi push messages to that user or collect the messages it
 * sends. The helpers build shared state in order: start sets d, home and me, and friend, push and
 * received all read me, so start must be the first call of every test. push stamps each message
 * from a rising time counter so messages keep their push order. The recursive view searches find
 * widgets that are looked up by content rather than by id. Assertions poll with d.settleUntil
 * because delivery completes asynchronously.
 */
package com.renmeren.kaoba.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.load.UploadService;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessagePicProto.ZHMessagePic;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;
import com.dratera.improtocol.proto.group.ZHGroupMemberCRCCheckProto.ZHGroupMemberCRCCheck;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.google.protobuf.Message;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.im.msg.FragMsgFeed;
import com.renmeren.kaoba.message.chat.SelectForwardDestFragActivity;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.views.HomeTabImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import stub.server.ImApi;
import stub.server.MediaApi;
import stub.server.Users;

/** The messages tab and the chat, from the app's start, with the other users on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Package-private so ChatNativeGraphicsTest can drive the same app; null until start runs.
     */
    AppDriver d;
    private Activity home;
    private long me;
    /**
     * Seconds, starting 100 seconds in the past; push takes one value per message, so pushed
     * messages get strictly rising timestamps.
     */
    private long time = System.currentTimeMillis() / 1000 - 100;

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    /** Registers the app's user and a friend named nickname on the server. */
    long start(String nickname) throws Exception {
        d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        // The returned home activity is kept for switching tabs and for finding the unread badge.
        home = d.register(phone, "pw1234");
        // The server-side id of the registered account: the recipient in push and the sender
        // filter in received.
        me = Users.byAccount(phone).id;
        return friend(nickname);
    }

    /** A friend on the server, already in the app's contacts. */
    private long friend(String nickname) throws Exception {
        long id = Users.add(AppDriver.newPhone(), "pw1234", nickname).id;
        ImApi.befriend(id, me);
        // Besides the server friendship, the friend's card goes straight into the local user
        // table, so the app knows the contact without fetching it; a sender added without this
        // step has to be fetched first.
        DatabaseHelper.getHelper().getUserDao().insert(ImApi.lite(id, 1));
        return id;
    }

    /** The server relays a message of from to the app's user. */
    private void push(long from, int type, Message payload) {
        // A random message id keeps every push distinct, and time++ makes each later push newer;
        // the payload is serialized into the body, and the type number says how to read it.
        ImApi.push(me, 1025, ZHMessage.newBuilder().setFrom(from).setTo(me).setMessageId(UUID.randomUUID().toString())
                .setTimestamp(time++).setMessageType(type).setBody(payload.toByteString()).build());
    }

    private void pushText(long from, String text) {
        // 65537 is the type this class pairs with a text body; later checks compare stored message
        // types against it.
        push(from, 65537, ZHMessageText.newBuilder().setText(text).build());
    }

    private void waitUnread(long from, long count) {
        // Polls the local conversation entry of from; a missing entry counts as not yet, so this
        // also waits for the entry to be created, and it fails the test after 20 seconds.
        assertTrue(d.settleUntil(() -> {
            IMMsgFeed f = DatabaseHelper.getHelper().getMsgFeedDao().getFeedByUid(from);
            return f != null && f.getUnread_msg_count() == count;
        }, 20000));
    }

    private static ListView list(Activity a) {
        // The messages tab hosts its fragment in R.id.content; the list is that fragment's
        // internalView.
        return (ListView) ((FragMsgFeed<?>) ((HomeMsgActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.content)).internalView;
    }

    /**
     * Linear scan that skips any item that is not a conversation entry, such as the header row; -1
     * when the friend has no entry, which the tests use to prove a row was filtered out or
     * deleted.
     */
    private static int position(ListView lv, long friendId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof IMMsgFeed && ((IMMsgFeed) o).getFriend_id() == friendId) {
                return i;
            }
        }
        return -1;
    }

    private static TextView visibleText(View v, String text) {
        // Depth-first search for the first shown TextView with exactly this text; isShown rejects
        // a view that is hidden itself or sits under a hidden parent.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static HomeTabImageView msgTab(View v) {
        // Matches the tab by its title text in depth-first order; null when no tab has that title.
        if (v instanceof HomeTabImageView && ((HomeTabImageView) v).getTitleView().getText().toString().equals("消息")) {
            return (HomeTabImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                HomeTabImageView t = msgTab(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    ChatSessionFragment openChat(long friendId) {
        // Opens from whichever activity is on top; waitFor returns once the chat activity has
        // started, and the fragment is read from its R.id.content.
        IMUIUtils.openChat(d.top(), friendId);
        ChatSessionFragActivity chat = d.waitFor(ChatSessionFragActivity.class);
        return (ChatSessionFragment) chat.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void send(ChatSessionFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.chat_input)).setText(text);
        chat.getView().findViewById(R.id.chat_send).performClick();
        // Settling runs the queued work, so the adapter reflects the send before the caller checks
        // it.
        d.settle();
    }

    private IMMessage last(ChatSessionFragment chat) {
        return chat.adapter.getLastMessage();
    }

    private static String thumb() {
        // A 4 by 4 PNG in Base64, used as a picture message's thumbnail and, decoded again, as the
        // picture the server stores.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void conversationListShowsUnreadAndBadgeSearchesPinsDeletesAndOpeningClears() throws Exception {
        long a = start("Alice");
        long c = friend("Carol");
        long z = Users.add(AppDriver.newPhone(), "pw1234", "Zed").id;
        // Zed is added on the server but never passed through friend, so the app has no card for
        // him when his text arrives.
        pushText(z, "not yet a contact");
        pushText(c, "from carol");
        pushText(a, "hi");
        push(a, 131079, ZHMessageEmotion.newBuilder().setType(0).setName("big_happy").setEmotionName("开心").build());
        push(a, 131073, ZHMessagePic.newBuilder().setUrl("http://www.studyhub.example/media/p1.jpg").setThumb(thumb()).build());
        // Alice sent three pushes (a text, an emotion and a picture), so her unread count must
        // reach 3.
        waitUnread(a, 3);
        // the unknown sender's card is fetched, then the conversation entry follows
        waitUnread(z, 1);

        Activity tab = d.tab(home, 2);
        ListView lv = list(tab);
        // Rows appear asynchronously after the tab opens, so the wait covers both friends before
        // any position is read.
        assertTrue(d.settleUntil(() -> position(lv, a) >= 0 && position(lv, c) >= 0, 5000));
        int pa = position(lv, a);
        View row = lv.getAdapter().getView(pa, null, lv);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.msg_feed_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.msg_feed_unread)).getText().toString());
        // Alice's pushes came after Carol's, so Alice's conversation must sort above Carol's.
        assertTrue(pa < position(lv, c));
        HomeTabImageView badge = msgTab(home.getWindow().getDecorView());
        assertNotNull(badge);
        // the badge is the unread total of all conversations (Alice 3, Carol 1, and any others)
        String total = String.valueOf(DatabaseHelper.getHelper().getMsgFeedDao().getAllUnReadCount());
        // The expected badge text is read from the store rather than fixed, because Zed's entry
        // and any other entries add to it; Alice's 3 plus Carol's 1 gives the lower bound of 4.
        assertTrue(Integer.parseInt(total) >= 4);
        assertTrue(d.settleUntil(() -> visibleText(badge, total) != null, 5000));

        // search narrows the list to the matching name
        EditText search = firstEdit(lv.getAdapter().getView(0, null, lv));
        search.setText("Car");
        d.settle();
        assertEquals(-1, position(lv, a));
        search.setText("");
        d.settle();

        // pin Carol: first; then delete her
        FragMsgFeed<?> frag = (FragMsgFeed<?>) ((HomeMsgActivity) tab).getSupportFragmentManager().findFragmentById(R.id.content);
        // The long click sets the context-menu target. Menu item 1 then pins Carol, and pinned
        // entries sort first, which puts her at position 1 right after the header at 0.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position(lv, c), null, lv), position(lv, c), 0);
        frag.onContextItemSelected(new RoboMenuItem(1));
        assertTrue(d.settleUntil(() -> position(lv, c) == 1, 5000));
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);
        // Menu item 0 deletes the entry; the checks cover both the list and the stored feed.
        frag.onContextItemSelected(new RoboMenuItem(0));
        d.settle();
        assertEquals(-1, position(lv, c));
        assertNull(DatabaseHelper.getHelper().getMsgFeedDao().getFeedByUid(c));

        // opening Alice's chat shows her three messages in order and clears the count
        int p = position(lv, a);
        // Only Alice's three messages belong to this chat, and they appear in push order because
        // time++ gave each a later timestamp.
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
        ChatSessionFragActivity chat = d.waitFor(ChatSessionFragActivity.class);
        ChatSessionFragment f = (ChatSessionFragment) chat.getSupportFragmentManager().findFragmentById(R.id.content);
        List<IMMessage> msgs = f.adapter.getMessages();
        assertEquals(3, msgs.size());
        assertEquals(65537, msgs.get(0).getMsg_type().intValue());
        assertEquals(131079, msgs.get(1).getMsg_type().intValue());
        assertEquals(131073, msgs.get(2).getMsg_type().intValue());
        assertEquals(0L, DatabaseHelper.getHelper().getMsgFeedDao().getFeedByUid(a).getUnread_msg_count().longValue());
    }

    @Test
    public void chatSendsAndReceivesTextSkipsEmptyAndResendsARefusedMessage() throws Exception {
        long a = start("Alice");
        ChatSessionFragment chat = openChat(a);
        // Whitespace only: nothing is sent and no row is added.
        send(chat, "   ");
        assertEquals(0, chat.adapter.getCount());
        send(chat, "hello alice");
        // Waits until the last row reaches state 0. The resend at the end of this test must also
        // reach that state.
        assertTrue(d.settleUntil(() -> last(chat) != null && last(chat).getState() == 0, 10000));
        assertEquals("hello alice", last(chat).getMsg_body());
        pushText(a, "hello back");
        assertTrue(d.settleUntil(() -> "hello back".equals(last(chat).getMsg_body()), 20000));
        // The reply arrived while the chat was open, so it does not count as unread.
        assertEquals(0L, DatabaseHelper.getHelper().getMsgFeedDao().getFeedByUid(a).getUnread_msg_count().longValue());

        // the stand-in refuses a group message from one who is no longer a member: the row shows
        // the failed mark; once a member again, resend delivers it
        ImApi.Group g = ImApi.createGroup("study", a, me);
        // A member hash that does not match makes the app fetch the group, which is how the group
        // gets into the local store here.
        ImApi.push(me, 547, ZHGroupMemberCRCCheck.newBuilder().setGroupId(g.id).setMembersHashCode("new").build());
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getGroupDao().getGroupById(g.id) != null, 20000));
        // The user is removed on the server only; the app still lists the group, so it lets the
        // user send, and the server refuses the send.
        g.members.remove(me);
        // Closing the chat first means Alice's next text counts as unread, and waiting for that
        // count settles the app before the group chat opens.
        d.top().finish();
        d.settle();
        pushText(a, "after leaving");
        waitUnread(a, 1);
        IMUIUtils.openGroupChat(d.top(), g.id);
        ChatSessionFragActivity act = d.waitFor(ChatSessionFragActivity.class);
        ChatSessionFragment group = (ChatSessionFragment) act.getSupportFragmentManager().findFragmentById(R.id.content);
        send(group, "are you there");
        IMMessage sent = last(group);
        // The refused send ends in state 3, and its row must then show the failed mark.
        assertTrue(d.settleUntil(() -> sent.getState() == 3, 10000));
        View row = group.adapter.getView(group.adapter.getPosition(sent), null, group.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_row_failed).getVisibility());
        // The user is a member again on the server, so a click on the failed mark resends; the
        // stored copy of the message, not the adapter's copy, is checked for state 0.
        g.members.add(me);
        row.findViewById(R.id.chat_row_failed).performClick();
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getMsgDao().getMessageById(sent.getMsg_id()).getState() == 0, 10000));
    }

    @Test
    public void historyPagesByTenAndADraftIsKept() throws Exception {
        long a = start("Alice");
        for (int i = 0; i < 15; i++) {
            // History is inserted straight into the local store, one second apart and in
            // milliseconds, so m14 is the newest message.
            DatabaseHelper.getHelper().getMsgDao().insertMessage(UUID.randomUUID().toString(), a, a, 65537, "m" + i,
                    false, 0, (time + i) * 1000L, null, true);
        }
        ChatSessionFragment chat = openChat(a);
        // Opening the chat shows only the latest ten messages.
        assertEquals(10, chat.adapter.getCount());
        assertEquals("m14", last(chat).getMsg_body());
        // One history load fetches the next page; only five older messages remain, so the count
        // reaches 15 with m0 first.
        chat.loadHistoryMessages();
        assertEquals(15, chat.adapter.getCount());
        assertEquals("m0", chat.adapter.getFirstMessage().getMsg_body());

        ((EditText) chat.getView().findViewById(R.id.chat_input)).setText("half written");
        // The unsent text survives closing the chat and comes back when the same conversation
        // opens again.
        d.top().finish();
        d.settle();
        ChatSessionFragment again = openChat(a);
        assertEquals("half written", ((EditText) again.getView().findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void emotionCardAndVoiceAreSentFromTheChatScreen() throws Exception {
        long a = start("Alice");
        long c = friend("Carol");
        // a card: the chat opened to share Carol's card asks, and sends it once confirmed
        IMUIUtils.shareCardToUser(d.top(), DatabaseHelper.getHelper().getUserDao().getUserById(a), c);
        ChatSessionFragActivity act = d.waitFor(ChatSessionFragActivity.class);
        ChatSessionFragment chat = (ChatSessionFragment) act.getSupportFragmentManager().findFragmentById(R.id.content);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        chat.getView().findViewById(R.id.chat_emotion_toggle).performClick();
        android.widget.GridView grid = chat.getView().findViewById(R.id.chat_big_emotion_grid);
        // Clicking the first big emotion sends it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // voice: held for over a second; Robolectric's recorder writes no file, so the test puts the sound there
        chat.getView().findViewById(R.id.chat_voice_toggle).performClick();
        View talk = chat.getView().findViewById(R.id.chat_voice_button);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The recorder is read from bottomController's private field, so that 9000 bytes can be
        // written at its output path before the button is released.
        android.media.MediaRecorder rec = org.robolectric.util.ReflectionHelpers.getField(chat.bottomController, "recorder");
        java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(rec).getOutputPath()), new byte[9000]);
        // More than a second must pass between the press and the release for the press to count as
        // a recording.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        d.settle();
        // the system starts the upload service the chat started
        for (Intent i; (i = shadowOf(d.app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UploadService.class.getName())) {
                org.robolectric.Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
            }
        }

        // The three kinds may arrive in any order; 131079 is the type the first test pushes with
        // an emotion payload.
        assertTrue(d.settleUntil(() -> received(a).containsAll(java.util.Arrays.asList(65538, 131079, 131077)), 20000));

        // a picture whose file is gone: each kind of upload shows the error
        IMMessage lost = DatabaseHelper.getHelper().getMsgDao().insertMessage(UUID.randomUUID().toString(), a, 131073, false, 1);
        DatabaseHelper.getHelper().getAttachmentDao().insert(lost.getMsg_id(), "/nonexistent/p.jpg", null, "h1", new byte[] { 1 });
        // The toast count taken before the calls is the baseline: each of the two upload entry
        // points must add exactly one toast.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        com.renmeren.kaoba.message.chat.SendUtil.uploadAttachmentAsync(d.top(), lost);
        assertTrue(d.settleUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == toasts + 1, 10000));
        com.renmeren.kaoba.message.chat.SendUtil.uploadAttachmentWithParent(d.top(), lost, 0);
        assertTrue(d.settleUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == toasts + 2, 10000));
    }

    @Test
    public void aReceivedPictureOpensInTheViewerIsSavedAndForwardedToAThirdUser() throws Exception {
        long a = start("Alice");
        long c = friend("Carol");
        pushText(c, "from carol");
        // The server stores the decoded thumbnail bytes as the full picture, so the viewer has a
        // real image to download from the returned url.
        String url = MediaApi.store(Base64.decode(thumb(), Base64.DEFAULT), "png");
        push(a, 131073, ZHMessagePic.newBuilder().setUrl(url).setThumb(thumb()).build());
        waitUnread(a, 1);
        ChatSessionFragment chat = openChat(a);
        IMMessage pic = last(chat);
        View row = chat.adapter.getView(0, null, chat.listView);
        // Waits for the url to be in the image cache before the bubble is clicked.
        assertTrue(d.settleUntil(() -> com.dratera.lib.bitmap.ImageCache.getInstance().isCached(url), 10000));
        row.findViewById(R.id.chat_row_bubble).performClick();
        IMChatImageViewer viewer = d.waitFor(IMChatImageViewer.class);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rl_image_top).getVisibility());
        // A chat with one picture shows index 1 / 1, and toggleBars hides the top bar.
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.image_indextext)).getText().toString());
        viewer.toggleBars();
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.rl_image_top).getVisibility());
        assertEquals(pic.getMsg_id(), viewer.currentMessage.getMsg_id());
        // the viewer fetches the picture into a file of its own
        assertTrue(d.settleUntil(() -> pic.getLatestAttachMent().getLocalFileName() != null, 10000));
        assertTrue(new java.io.File(pic.getLatestAttachMent().getLocalFileName()).length() > 0);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        viewer.findViewById(R.id.iv_save_image).performClick();
        String[] saved = new java.io.File(com.dratera.lib.bitmap.FileManager.getRootPath(), "We+").list();
        // Saving must leave exactly one file in the We+ folder; if not, the latest toast text
        // becomes the failure message.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), saved != null && saved.length == 1);
        viewer.finish();
        d.waitFor(ChatSessionFragActivity.class);

        // a conversation whose user is not stored yet: the picker's search still narrows to Carol
        DatabaseHelper.getHelper().getMsgDao().insertMessage(UUID.randomUUID().toString(), 987654321L, 65537, "hi", false, 0, null, true);
        // Long-clicking the bubble opens a dialog, and its first item starts forwarding.
        row.findViewById(R.id.chat_row_bubble).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SelectForwardDestFragActivity pick = d.waitFor(SelectForwardDestFragActivity.class);
        ListView lv = (ListView) ((com.renmeren.kaoba.message.chat.SelectForwardDestFragment) pick
                .getSupportFragmentManager().findFragmentById(R.id.content)).internalView;
        firstEdit(pick.getWindow().getDecorView()).setText("Car");
        d.settle();
        assertEquals(-1, position(lv, a));
        int p = position(lv, c);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
        d.waitFor(ChatSessionFragActivity.class);
        // The forwarded picture reaches Carol on the server as a message of the picture type.
        assertTrue(d.settleUntil(() -> received(c).contains(131073), 20000));
    }

    /**
     * A news item whose sender is not stored here is forwarded; the conversation list hides its
     * search bar; screens that closed leave no observers with the load managers.
     */
    @Test
    public void newsFromAnUnknownSenderIsForwardedAndClosedScreensLeaveNoObservers() throws Exception {
        long a = start("Alice");
        long c = friend("Carol");
        Activity tab = d.tab(home, 2);
        ((FragMsgFeed<?>) ((HomeMsgActivity) tab).getSupportFragmentManager().findFragmentById(R.id.content))
                .setHeaderVisible(false);
        // With the header hidden, adapter row 0, the search bar row, has visibility GONE.
        assertEquals(View.GONE, list(tab).getAdapter().getView(0, null, list(tab)).getVisibility());

        ChatSessionFragment chat = openChat(a);
        // A news message with a sender id that is not in the local store becomes the message being
        // forwarded. The chat's result handler is then called directly, as if the picker had
        // returned Carol.
        chat.adapter.forwardingMessage = DatabaseHelper.getHelper().getMsgDao().insertMessage(UUID.randomUUID().toString(),
                ZHMessageForwardNews.newBuilder().setTitle("exam news").build(), 262145, null, a, 424242L, 0, -1L, false, true);
        chat.onActivityResult(ChatSessionFragment.REQUEST_SELECT_DESTINATION, Activity.RESULT_OK,
                new Intent().putExtra("selected_dest_id", c));
        // Carol must receive type 262148 from the app's user, even though the stored message has
        // type 262145.
        assertTrue(d.settleUntil(() -> received(c).contains(262148), 20000));

        d.top().startActivity(new Intent(d.app, com.renmeren.kaoba.activities.main.HomeSquareActivity.class));
        android.support.v4.app.FragmentActivity square = d.waitFor(com.renmeren.kaoba.activities.main.HomeSquareActivity.class);
        // The square screen's feed fragment is kept so the check below can look for observers that
        // still point at it.
        Object squareFeed = square.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        square.finish();
        d.settle();
        chat.getActivity().finish();
        d.settle();
        ZHLoadManager m = ZHLoadManager.getInstance();
        // After both screens have finished, none of the three load managers may keep an observer
        // with a field that points at the chat fragment or at the square feed.
        for (DataResolver r : new DataResolver[] { m.getUploadManager(), m.getDownloadManager(), m.getMediaUploadManager() }) {
            assertFalse(holds(r, chat));
            assertFalse(holds(r, squareFeed));
        }
    }

    /** Whether the resolver still holds an observer with a field pointing at owner. */
    private static boolean holds(DataResolver r, Object owner) throws Exception {
        // Reads the private observersByCode map, where each code maps to a list of weak
        // references.
        android.util.SparseArray<List<WeakReference<Object>>> byCode = ReflectionHelpers.getField(r, "observersByCode");
        for (int i = 0; i < byCode.size(); i++) {
            for (WeakReference<Object> w : byCode.valueAt(i)) {
                Object o = w.get();
                // A cleared reference has nothing to inspect and is skipped. Only fields declared
                // on the observer's own class are checked, not inherited fields or deeper links.
                for (Field f : o == null ? new Field[0] : o.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    // The comparison is by identity, so only a field holding the owner object
                    // itself counts.
                    if (f.get(o) == owner) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The kinds of message from the app's user waiting on the server for the user. */
    java.util.Set<Integer> received(long user) {
        java.util.Set<Integer> kinds = new java.util.HashSet<>();
        for (ZHMessage m : ImApi.waiting(user)) {
            // Only messages sent by the app's user count. The set keeps each type once, so callers
            // check which kinds arrived, not how many.
            if (m.getFrom() == me) {
                kinds.add(m.getMessageType());
            }
        }
        return kinds;
    }

    @Test
    public void aMessageWhileAwayRaisesANotificationThatOpensTheMessagesTab() throws Exception {
        long a = start("Alice");
        pushText(a, "ping");
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A text that arrives while no chat with Alice is open raises a notification; the wait
        // covers its delivery.
        assertTrue(d.settleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 20000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent is started the way the notification would start it, and the home tab
        // host must then show tab 2, the index d.tab also uses for the messages tab.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        d.top().startActivity(open);
        d.settle();
        TabHost host = home.findViewById(android.R.id.tabhost);
        assertEquals(2, host.getCurrentTab());
    }

    @Test
    public void groupSquareAndNotificationMessagesOpenWithTheirLists() throws Exception {
        start("Alice");
        // Each screen is started directly and checked only for the kind of fragment it hosts in
        // its container.
        d.top().startActivity(new Intent(d.app, com.renmeren.kaoba.activities.main.HomeSquareActivity.class));
        Activity square = d.waitFor(com.renmeren.kaoba.activities.main.HomeSquareActivity.class);
        assertTrue(((android.support.v4.app.FragmentActivity) square).getSupportFragmentManager()
                .findFragmentById(R.id.root_layout) instanceof FragMsgFeed);
        d.top().startActivity(new Intent(d.app, com.renmeren.kaoba.activities.main.MessageActivity.class));
        Activity notices = d.waitFor(com.renmeren.kaoba.activities.main.MessageActivity.class);
        assertTrue(((android.support.v4.app.FragmentActivity) notices).getSupportFragmentManager()
                .findFragmentById(R.id.content) instanceof com.renmeren.kaoba.activities.main.MessageFrag);
    }

    private static EditText firstEdit(View v) {
        // Depth-first search that returns the first EditText found, shown or not, or null when
        // there is none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
