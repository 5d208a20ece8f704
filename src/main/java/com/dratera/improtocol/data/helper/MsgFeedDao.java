/*
 * Keeps the conversation list in the msg_feed table. Each entry, keyed by friend or group id,
 * points at the chat's latest message and holds its unread count, hidden flag and pin time. Every
 * write reads the entry through getFeedByUid, changes it, writes it back and notifies its msgfeed
 * uri. The notification carries an IMChange: 0 for a new entry, 1 for a deletion, 2 for an update.
 * Lists come from shared query builders and are wrapped as IMMsgFeed, and unread totals are summed
 * over those lists in memory.
 */
package com.dratera.improtocol.data.helper;

import android.database.Cursor;

import com.improtocol.dao.DaoSession;
import com.improtocol.dao.GenMsgFeed;
import com.improtocol.dao.GenMsgFeedDao;
import com.improtocol.dao.GenMsgFeedDao.Properties;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.lib.data.DataResolver;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: one entry per friend or group, with its latest message and unread
 * count. Pinned entries come first, then the newest.
 */
public class MsgFeedDao {
    private static final int SYSTEM_USER_TYPE = 100;

    private final GenMsgFeedDao dao;

    public MsgFeedDao(DaoSession session) {
        dao = session.getGenMsgFeedDao();
    }

    /**
     * Points the chat's entry at the message, creating it when missing; an unread message adds one
     * to its count.
     */
    public IMMsgFeed insert(IMMessage message, long time, boolean fromGroup, boolean read) {
        long friendId = message.getFriend_id();
        // The entry is an IMMsgFeed, which the generated DAO accepts directly, so it is written
        // back without copying fields.
        IMMsgFeed feed = getFeedByUid(friendId);
        if (feed == null) {
            feed = new IMMsgFeed(friendId, message.getMsg_id(), time, fromGroup, read);
            dao.insert(feed);
            notifyChanged(friendId, 0);
        } else {
            feed.update(message.getMsg_id(), time, read);
            // The group flag is overwritten as well, so the latest message decides whether the
            // entry counts as a group chat.
            feed.setFrom_group(fromGroup);
            dao.update(feed);
            notifyChanged(friendId, 2);
        }
        return feed;
    }

    /**
     * A pushed count for a one-to-one entry: it becomes the entry's unread count, or 0 when read.
     */
    public IMMsgFeed insert(long friendId, int count, long time, boolean read) {
        IMMsgFeed feed = getFeedByUid(friendId);
        boolean created = feed == null;
        if (created) {
            feed = new IMMsgFeed();
            feed.setFriend_id(friendId);
        }
        // A negative time means none was given, and the current time is used. Example: count 3
        // with read false stores 3; with read true it stores 0.
        feed.setTimestamp(time < 0 ? System.currentTimeMillis() : time);
        feed.setUnread_msg_count(read ? 0L : count);
        // insertOrReplace keys on friend_id, so one call covers both a new and an existing entry.
        // A new entry has no message id or flags set.
        dao.insertOrReplace(feed);
        notifyChanged(friendId, created ? 0 : 2);
        return feed;
    }

    public void update(IMMsgFeed feed) {
        dao.update(feed);
    }

    public IMMsgFeed getFeedByUid(long friendId) {
        // friend_id is the key, so at most one row can match; null when the chat has no entry.
        List<GenMsgFeed> list = dao.queryBuilder().where(Properties.Friend_id.eq(friendId)).limit(1).list();
        return list.size() > 0 ? new IMMsgFeed(list.get(0)) : null;
    }

    public void setFeedUnreadMsg(int count, long friendId) {
        IMMsgFeed feed = getFeedByUid(friendId);
        // Nothing is written or notified when the count already has this value, so repeated calls
        // cost only a read.
        if (feed != null && feed.getUnread_msg_count() != count) {
            feed.setUnread_msg_count((long) count);
            dao.update(feed);
            notifyChanged(friendId, 2);
        }
    }

    /**
     * Also points the entry at msgId (-1: no message left).
     */
    public void setFeedUnreadMsg(int count, long msgId, long friendId) {
        IMMsgFeed feed = getFeedByUid(friendId);
        if (feed != null) {
            // Unlike the two-argument form, this always writes and notifies, even when nothing
            // changed.
            feed.setUnread_msg_count((long) count);
            feed.setMsg_id(msgId);
            dao.update(feed);
            notifyChanged(friendId, 2);
        }
    }

    public void hideFeed(long friendId, boolean hidden) {
        IMMsgFeed feed = getFeedByUid(friendId);
        // An unchanged flag means no write and no notification.
        if (feed != null && feed.getHidden() != hidden) {
            feed.setHidden(hidden);
            dao.update(feed);
            notifyChanged(friendId, 2);
        }
    }

    public List<IMMsgFeed> getFeedsNotHidden() {
        return list(visible());
    }

    public List<IMMsgFeed> getGroupFeeds() {
        QueryBuilder<GenMsgFeed> qb = visible();
        qb.where(Properties.From_group.eq(true));
        return list(qb);
    }

    public List<IMMsgFeed> getUserFeedsSortByTime() {
        QueryBuilder<GenMsgFeed> qb = dao.queryBuilder();
        // Leaves out group entries and ignores top_time, so pinned chats are not moved to the
        // front here.
        qb.where(Properties.Hidden.eq(false), Properties.From_group.eq(false));
        qb.orderDesc(Properties.Timestamp);
        return list(qb);
    }

    /**
     * The one-to-one entries of system users.
     */
    public List<IMMsgFeed> getSysFeeds() {
        QueryBuilder<GenMsgFeed> qb = visible();
        // Raw SQL against the user table; the type is bound as an argument rather than built into
        // the string.
        qb.where(Properties.From_group.eq(false), new WhereCondition.StringCondition(
                "friend_id IN (SELECT user_id FROM user WHERE type = ?)", SYSTEM_USER_TYPE));
        return list(qb);
    }

    public int getUserFeedUnReadCount() {
        // Counts one-to-one entries only; getAllUnReadCount also counts groups.
        return sumUnread(getUserFeedsSortByTime());
    }

    /**
     * Visible chats with unread messages, leaving out the given friends.
     */
    public long countofUnreadFeeds(List<Long> excludedIds) {
        long count = 0;
        // Example: visible entries with unread 3, 0 and 2, with the last one excluded: this
        // returns 1, and countofUnreadMessages returns 3.
        for (IMMsgFeed feed : getFeedsNotHidden()) {
            if (feed.getUnread_msg_count() > 0 && !excludedIds.contains(feed.getFriend_id())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unread messages of the visible chats, leaving out the given friends.
     */
    public long countofUnreadMessages(List<Long> excludedIds) {
        long count = 0;
        for (IMMsgFeed feed : getFeedsNotHidden()) {
            if (!excludedIds.contains(feed.getFriend_id())) {
                count += feed.getUnread_msg_count();
            }
        }
        return count;
    }

    public int getAllUnReadCount() {
        return sumUnread(getFeedsNotHidden());
    }

    /**
     * The first column of each row of the query.
     */
    public List<Long> getFeedIds(String sql) {
        List<Long> ids = new ArrayList<Long>();
        // The SQL comes from the caller and runs with no arguments; its first column must hold a
        // number. The cursor is closed even if reading throws.
        Cursor cursor = dao.getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public void deleteMsgFeedForUser(long userId) {
        // The group flag keeps a user and a group with the same id apart. The notification is sent
        // even when no row matched.
        delete(Properties.Friend_id.eq(userId), Properties.From_group.eq(false));
        notifyChanged(userId, 1);
    }

    public void deleteMsgFeedForGroup(long groupId) {
        delete(Properties.Friend_id.eq(groupId), Properties.From_group.eq(true));
        notifyChanged(groupId, 1);
    }

    public void deleteMsgFeedForIds(List<Long> ids) {
        delete(Properties.Friend_id.in(ids), Properties.From_group.eq(false));
        // One notification on the all-feeds uri instead of one per id.
        DataResolver.getInstance().notifyObservers(IMUri.URI_MSGFEED_ALL, new IMChange(1));
    }

    public void deleteAllMsgFeed() {
        // All rows are loaded and then deleted in one transaction.
        dao.deleteInTx(dao.loadAll());
        DataResolver.getInstance().notifyObservers(IMUri.URI_MSGFEED_ALL, new IMChange(1));
    }

    public void notifyChanged(long friendId, int type) {
        DataResolver.getInstance().notifyObservers(IMUri.getMsgFeedUri(friendId), new IMChange(type));
    }

    private void delete(WhereCondition id, WhereCondition kind) {
        dao.deleteInTx(dao.queryBuilder().where(id, kind).list());
    }

    private QueryBuilder<GenMsgFeed> visible() {
        QueryBuilder<GenMsgFeed> qb = dao.queryBuilder();
        qb.where(Properties.Hidden.eq(false));
        // Larger top_time comes first, then the newest timestamp. An entry with no top_time sorts
        // after those with one, as SQLite orders null lowest.
        qb.orderDesc(Properties.Top_time, Properties.Timestamp);
        return qb;
    }

    private List<IMMsgFeed> list(QueryBuilder<GenMsgFeed> qb) {
        List<IMMsgFeed> feeds = new ArrayList<IMMsgFeed>();
        for (GenMsgFeed feed : qb.list()) {
            feeds.add(new IMMsgFeed(feed));
        }
        return feeds;
    }

    private static int sumUnread(List<IMMsgFeed> feeds) {
        int count = 0;
        for (IMMsgFeed feed : feeds) {
            count += feed.getUnread_msg_count();
        }
        return count;
    }
}
