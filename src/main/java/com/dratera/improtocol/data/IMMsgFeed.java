/*
 * Keeps one conversation feed entry per friend or group id, holding the latest message id, its
 * timestamp, an unread count, a hidden flag and a pin time. Every constructor runs initValue so
 * that null fields get defaults. update records each newly arrived message. top and unTop write
 * the pin time straight to the database and then notify feed listeners. The message, user and
 * group lookups go through the shared DatabaseHelper singleton.
 */
package com.dratera.improtocol.data;

import com.improtocol.dao.GenMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;

import java.io.Serializable;
import java.util.Date;

public class IMMsgFeed extends GenMsgFeed implements Serializable {
    private static final long serialVersionUID = 1l;

    public static final String TABLE_NAME = "msg_feed";

    public static final String UNREAD_MSG_COUNT = "unread_msg_count";
    public static final String FROM_GROUP = "from_group";
    public static final String HIDDEN = "hidden";
    public static final String TOP_TIME = "top_time";

    /**
     * Only null fields are filled, so values copied from another feed survive. A top_time of -1 is
     * what isTop reads as not pinned.
     */
    private void initValue() {
        if (super.getFriend_id() == null) {
            super.setFriend_id(0l);
        }
        if (super.getMsg_id() == null) {
            super.setMsg_id(0l);
        }
        if (super.getTimestamp() == null) {
            super.setTimestamp(0l);
        }
        if (super.getUnread_msg_count() == null) {
            super.setUnread_msg_count(0l);
        }
        if (super.getFrom_group() == null) {
            super.setFrom_group(false);
        }
        if (super.getHidden() == null) {
            super.setHidden(false);
        }
        if (super.getTop_time() == null) {
            super.setTop_time(-1L);
        }
    }

    public IMMsgFeed() {
        initValue();
    }

    public IMMsgFeed(GenMsgFeed msgFeed) {
        // All seven generated fields are copied first, and initValue then replaces only those that
        // came across as null.
        super(msgFeed.getFriend_id(), msgFeed.getMsg_id(), msgFeed
                .getTimestamp(), msgFeed.getUnread_msg_count(),
                msgFeed.getFrom_group(), msgFeed.getHidden(), msgFeed
                        .getTop_time());
        initValue();
    }

    public IMMsgFeed(long friendId, long msgId, long when, boolean fromGroup,
                     boolean read) {
        // initValue must run before update, because update adds one to getUnread_msg_count(), and
        // a null count would fail when it is unboxed.
        initValue();
        setFriend_id(friendId);
        setFrom_group(fromGroup);
        update(msgId, when, read);
    }

    /**
     * A negative when is replaced by the current time in milliseconds. The unread count grows by
     * one only when read is false, e.g. 2 becomes 3.
     */
    public void update(long msgId, long when, boolean read) {
        setMsg_id(msgId);
        // The timestamp is in milliseconds, while top() stores seconds.
        when = when < 0 ? new Date().getTime() : when;
        setTimestamp(when);
        if (!read) {
            setUnread_msg_count(getUnread_msg_count() + 1);
        }
    }

    /**
     * Reads from the database on every call and does not cache the result.
     */
    public IMMessage getMessage() {
        return DatabaseHelper.getHelper().getMsgDao()
                .getMessageById(getMsg_id());
    }

    /**
     * getUser and getGroup both look up by friend_id, so the same id serves as a user id or a
     * group id depending on which one the caller asks for.
     */
    public IMUser getUser() {
        return DatabaseHelper.getHelper().getUserDao()
                .getUserById(getFriend_id());
    }

    public IMGroup getGroup() {
        return DatabaseHelper.getHelper().getGroupDao()
                .getGroupById(getFriend_id());
    }

    public boolean isTop() {
        // Only a positive value counts as pinned, so both the default of -1 and unTop's -1 read as
        // not pinned.
        return getTop_time() > 0;
    }

    public void setTop(boolean top) {
        if (top) {
            top();
        } else {
            unTop();
        }
    }

    public void top() {
        // Pin time is in seconds, e.g. 1700000000123 ms becomes 1700000000, so a later top sorts
        // higher.
        changeTopTime(System.currentTimeMillis() / 1000L);
    }

    public void unTop() {
        changeTopTime(-1);
    }

    private void changeTopTime(long time) {
        setTop_time(time);

        // The row is written before listeners are notified, so any listener that reloads sees the
        // new top_time.
        DatabaseHelper.getHelper().getMsgFeedDao().update(this);
        DatabaseHelper
                .getHelper()
                .getMsgFeedDao()
                .notifyChanged(getFriend_id(), 2);
    }
}
