package com.dratera.improtocol.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.improtocol.services.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDaoTest {

    @Before
    public void setUp() {
        IMService.context = RuntimeEnvironment.getApplication();
        AppPreference.getInstance().setUserId(7);
    }

    @After
    public void tearDown() {
        DatabaseHelper.forRelease();
    }

    @Test
    public void pushIsKnownByItsRemoteIdAndCountsInTheConversationList() {
        DatabaseHelper db = DatabaseHelper.getHelper();
        IMUser friend = new IMUser();
        friend.setUser_id(8L);
        friend.setNickname("李四");
        db.getUserDao().insert(friend);
        MessageDao msgDao = db.getMsgDao();

        assertFalse(msgDao.existRemoteMsg("8_7_1"));
        IMMessage first = msgDao.insertMessage("8_7_1", 8, 8, 65537, "你好", false, 0, 1000L,
                (ZHMessageProperty) null, false);
        assertTrue(msgDao.existRemoteMsg("8_7_1"));
        msgDao.insertMessage("8_7_2", 8, 8, 65537, "在吗", false, 0, 2000L, (ZHMessageProperty) null, false);

        IMMsgFeed feed = db.getMsgFeedDao().getFeedByUid(8);
        assertEquals(first.getMsg_id() + 1, (long) feed.getMsg_id());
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
        assertEquals("new", msg.getZHProperty().getNickname());
    }
}
