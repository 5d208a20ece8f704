/*
 * Robolectric tests for the IM data layer: message insertion and the conversation feed, message
 * property updates, group and user lookups, and a few file and id helpers. setUp points IMService
 * at the test application and sets the current user id to 7 before any DAO is used. tearDown
 * releases the DatabaseHelper, which the tests reach through its static getHelper.
 */
package com.dratera.improtocol.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.improtocol.proto.group.ZHTribeProto.ZHTribe;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.utils.FileManager;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.lib.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDaoTest {

    @Before
    public void setUp() {
        // These are static fields read by the code under test, so they are set again before every
        // test.
        IMService.context = RuntimeEnvironment.getApplication();
        AppPreference.getInstance().setUserId(7);
    }

    @After
    public void tearDown() {
        DatabaseHelper.forceRelease();
    }

    @Test
    public void pushIsKnownByItsRemoteIdAndCountsInTheConversationList() {
        DatabaseHelper db = DatabaseHelper.getHelper();
        IMUser friend = new IMUser();
        friend.setUser_id(8L);
        friend.setNickname("李四");
        db.getUserDao().insert(friend);
        MessageDao msgDao = db.getMsgDao();

        // Before the insert the remote id is unknown, and afterwards existRemoteMsg finds it, so a
        // repeated push can be recognised.
        assertFalse(msgDao.existRemoteMsg("8_7_1"));
        IMMessage first = msgDao.insertMessage("8_7_1", 8, 8, 65537, "你好", false, 0, 1000L,
                (ZHMessageProperty) null, false);
        assertTrue(msgDao.existRemoteMsg("8_7_1"));
        msgDao.insertMessage("8_7_2", 8, 8, 65537, "在吗", false, 0, 2000L, (ZHMessageProperty) null, false);

        IMMsgFeed feed = db.getMsgFeedDao().getFeedByUid(8);
        // The second insert takes the next local id after the first, and the feed for user 8
        // points at that latest message.
        assertEquals(first.getMsg_id() + 1, (long) feed.getMsg_id());
        // Both incoming messages count as unread, both in the friend's feed and in the total over
        // all feeds.
        assertEquals(2L, (long) feed.getUnread_msg_count());
        assertEquals(2, db.getMsgFeedDao().getAllUnReadCount());
    }

    @Test
    public void anUpdatedMessageGivesItsNewProperty() {
        IMMessage msg = new IMMessage(8, 8, 65537, "hi", false, false, 0, 1000L,
                ZHMessageProperty.newBuilder().setNickname("old").build());
        assertEquals("old", msg.getZHProperty().getNickname());
        msg.updateWithMessage(new IMMessage(8, 8, 65537, "hi", false, false, 0, 1000L,
                ZHMessageProperty.newBuilder().setNickname("new").build()));
        // updateWithMessage takes the other message's property, so the nickname read back changes
        // from old to new.
        assertEquals("new", msg.getZHProperty().getNickname());
    }

    @Test
    public void lookupsByTribeAndIdPassOverUnreadableAndMissingRows() {
        GroupDao groups = DatabaseHelper.getHelper().getGroupDao();
        IMGroup unreadable = new IMGroup();
        unreadable.setGroup_id(100L);
        // These tribe bytes cannot be read back; the lookup below must skip this group rather than
        // fail.
        unreadable.setTribes(new byte[] { (byte) 0xff });
        groups.insertOrUpdate(unreadable);
        IMGroup tribal = new IMGroup();
        tribal.setGroup_id(101L);
        tribal.updateTribes(Arrays.asList(ZHTribe.newBuilder().setTribeId(5).build()));
        groups.insertOrUpdate(tribal);
        // Only group 101, whose tribe list holds tribe 5, comes back.
        assertEquals(Arrays.asList(101L), groups.getGroupsByTribeId(5));

        UserDao users = DatabaseHelper.getHelper().getUserDao();
        for (long id : new long[] { 9, 10, 7926335344172072961L }) {
            IMUser user = new IMUser();
            user.setUser_id(id);
            user.setId_deleted(id == 9);
            users.insert(user);
        }
        // getPublicOPList(false) returns just the one large id and leaves out both 9 and 10.
        List<IMUser> publicOps = users.getPublicOPList(false);
        assertEquals(1, publicOps.size());
        assertEquals(7926335344172072961L, (long) publicOps.get(0).getUser_id());
        // Id 99 has no row and is dropped; the rest come back in the order asked, 10 then 9, and 9
        // is returned even though it is marked deleted.
        List<IMUser> ordered = users.getUsersInIdOrder(Arrays.asList(99L, 10L, 9L), 0);
        assertEquals(2, ordered.size());
        assertEquals(10L, (long) ordered.get(0).getUser_id());
        assertEquals(9L, (long) ordered.get(1).getUser_id());
    }

    @Test
    public void utilsCopyAWholeStreamAndCheckANamelessEmotionAndGiveADeviceIdOfItsOwn() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two concatenated streams deliver the data in two reads, so the copy must loop to the end
        // to get all four bytes, "abcd".
        assertTrue(FileManager.copyStream(new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()),
                new ByteArrayInputStream("cd".getBytes())), out));
        assertEquals("abcd", out.toString());
        // An empty emotion name with null gives false rather than an error.
        assertFalse(FileManager.emotionAssetExists(IMService.context, "", null));
        // The device id must not equal the MD5 of that fixed string plus the package name.
        assertNotEquals(MD5.getMD5("02:00:00:00:00:00" + IMService.context.getPackageName()), IMUtils.getDeviceId());
    }
}
