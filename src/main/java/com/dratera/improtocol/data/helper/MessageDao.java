/*
 * Stores chat messages for one-to-one and group conversations through a greenDAO message table. It
 * also keeps related attachments and conversation feeds in step, and tells observers about each
 * change. Most insert methods build an IMMessage and pass it to the four-argument insertMessage.
 * That method picks the stored timestamp and hands the message to createMessage. createMessage
 * writes the row, sends an insert change and either updates the feed or broadcasts a request for a
 * missing user or group. Query methods wrap generated rows in IMMessage objects, and delete and
 * state methods send change type 1 or 2 at message, chat or global scope.
 */
package com.dratera.improtocol.data.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.improtocol.dao.DaoSession;
import com.improtocol.dao.GenMessage;
import com.improtocol.dao.GenMessageDao;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.R;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.proto.ZHMessageEmotionProto;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto;
import com.dratera.improtocol.proto.ZHMessageMultiNewsProto;
import com.dratera.improtocol.proto.ZHMessageNewsProto;
import com.dratera.improtocol.proto.ZHMessageOperationProto;
import com.dratera.improtocol.proto.ZHMessageProto;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto;
import com.dratera.improtocol.proto.group.ZHGroupMemberChangeNotificationProto;
import com.dratera.improtocol.proto.group.ZHGroupPropertyProto;
import com.dratera.improtocol.proto.group.ZHTribeProto;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageDao {
    private final String TAG = "MessageDao";
    /**
     * Generated DAO taken from the session; every query, insert, update and delete in this class
     * goes through it.
     */
    private GenMessageDao dao;

    public MessageDao(DaoSession session) {
        this.dao = session.getGenMessageDao();
    }

    /**
     * Inserts the row as given, with no timestamp grouping and no feed update, and notifies
     * observers only when the returned row id is positive.
     */
    public long insertMsg(IMMessage message) {
        long rowId = this.dao.insert(message);
        if (rowId > 0L)
            notifyChanged(message.getMsg_id(), message.getFriend_id(), 0);
        return rowId;
    }

    /**
     * Central insert path: sets the remote id, decides the stored timestamp from the newest
     * message in the same chat (friend id plus group flag), then calls createMessage. time is the
     * real time of the message; the timestamp set on the message beforehand is overwritten here.
     */
    public IMMessage insertMessage(String remoteId, IMMessage message, long time, boolean isRead) {
        message.setMsg_remote_id(remoteId);
        List<IMMessage> lastMessages = getHistoryMessages(message.getFriend_id(), message.getGroup_msg(), 1);
        if ((lastMessages == null) || (lastMessages.size() <= 0)) {
            paramTimestamp(message, time);
        } else {
            IMMessage lastMessage = lastMessages.get(0);
            // Messages within five minutes of the latest one share its timestamp
            if (Math.abs(time - lastMessage.getTimestamp()) > 300000L)
                message.setTimestamp(time);
            else
                message.setTimestamp(lastMessage.getTimestamp());
        }
        // Receives the real time, not the possibly reused timestamp, so the feed entry reflects
        // when this message actually arrived.
        createMessage(message, isRead, time);
        return message;
    }

    private void paramTimestamp(IMMessage message, long time) {
        message.setTimestamp(time);
    }

    /**
     * Maps a missing time to the current clock: -1 or 0 becomes now, while any positive value is
     * kept unchanged.
     */
    private long getMsgReallyTime(long time) {
        return (time <= 0L) ? new Date().getTime() : time;
    }

    /**
     * The message is outgoing exactly when the sender is the logged-in user. The raw timestamp
     * given to the constructor is replaced inside the central insert by the grouped value derived
     * from reallyTime.
     */
    public IMMessage insertMessage(String remoteId, long friendId, long senderId, int msgType, String body, boolean groupMsg, int state, long timestamp, ZHMessageProto.ZHMessageProperty property, boolean isRead) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        return insertMessage(remoteId, new IMMessage(friendId, senderId, msgType, body, groupMsg, outgoing, state, timestamp, property), reallyTime, isRead);
    }

    /**
     * Convenience overload that uses the logged-in user as sender, so the message is stored as
     * outgoing.
     */
    public IMMessage insertMessage(String remoteId, long friendId, int msgType, String body, boolean groupMsg, int state, long timestamp, ZHMessageProto.ZHMessageProperty property, boolean isRead) {
        return insertMessage(remoteId, friendId, AppPreference.getInstance().getUserId(), msgType, body, groupMsg, state, timestamp, property, isRead);
    }

    /**
     * Passes -1 as the timestamp, which getMsgReallyTime turns into the current time.
     */
    public IMMessage insertMessage(String remoteId, long friendId, int msgType, String body, boolean groupMsg, int state, ZHMessageProto.ZHMessageProperty property, boolean isRead) {
        return insertMessage(remoteId, friendId, msgType, body, groupMsg, state, -1L, property, isRead);
    }

    /**
     * Outgoing message with no body and no property, stamped with the current time and inserted as
     * read.
     */
    public IMMessage insertMessage(String remoteId, long friendId, int msgType, boolean groupMsg, int state) {
        return insertMessage(remoteId, friendId, AppPreference.getInstance().getUserId(), msgType, null, groupMsg, state, -1L, null, true);
    }

    /**
     * Same flow as the property overload, but the extra long is passed to the IMMessage
     * constructor instead of a property.
     */
    public IMMessage insertMessage(String remoteId, long friendId, long senderId, int msgType, String body, boolean groupMsg, int state, long timestamp, long extra, boolean isRead) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        return insertMessage(remoteId, new IMMessage(friendId, senderId, msgType, body, groupMsg, outgoing, state, timestamp, extra), reallyTime, isRead);
    }

    /**
     * Without attachment text this delegates to the previous overload. Otherwise it inserts the
     * message first and then writes an attachment that holds the text, keyed by the new message's
     * id.
     */
    public IMMessage insertMessage(String remoteId, long friendId, long senderId, int msgType, String body, String attachmentText, boolean groupMsg, int state, long timestamp, long extra, boolean isRead) {
        IMMessage message;
        if (StringUtil.isNullOrEmpty(attachmentText)) {
            message = insertMessage(remoteId, friendId, senderId, msgType, body, groupMsg, state, timestamp, extra, isRead);
        } else {
            long reallyTime = getMsgReallyTime(timestamp);
            boolean outgoing = senderId == AppPreference.getInstance().getUserId();
            message = insertMessage(remoteId, new IMMessage(friendId, senderId, msgType, body, groupMsg, outgoing, state, timestamp, extra), reallyTime, isRead);
            // The attachment needs msg_id, which only exists after the message row has been
            // inserted.
            if (message != null) {
                IMAttachment attachment = new IMAttachment(message.getMsg_id(), null, attachmentText);
                DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
            }
        }
        return message;
    }

    /**
     * Stores the news title as the message body and the full forwarded-news object in an
     * attachment row. Unlike the plain overloads, the constructor gets reallyTime, so a missing
     * timestamp never reaches the message object.
     */
    public IMMessage insertMessage(String remoteId, ZHMessageForwardNewsProto.ZHMessageForwardNews news, int msgType, ZHMessageProto.ZHMessageProperty property, long friendId, long senderId, int state, long timestamp, boolean groupMsg, boolean isRead) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        IMMessage message = insertMessage(remoteId, new IMMessage(friendId, senderId, msgType, news.getTitle(), groupMsg, outgoing, state, reallyTime, property), reallyTime, isRead);
        if (message != null) {
            IMAttachment attachment = new IMAttachment(message.getMsg_id(), news);
            DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
        }
        return message;
    }

    /**
     * Like the forwarded-news overload, plus copying the recommender into the attachment.
     */
    public IMMessage insertMessage(String remoteId, ZHMessageNewsProto.ZHMessageNews news, ZHMessageProto.ZHMessageProperty property, long friendId, long senderId, int state, long timestamp, boolean groupMsg, boolean isRead, int msgType) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        IMMessage message = insertMessage(remoteId, new IMMessage(friendId, senderId, msgType, news.getTitle(), groupMsg, outgoing, state, reallyTime, property), reallyTime, isRead);
        if (message != null) {
            IMAttachment attachment = new IMAttachment(message.getMsg_id(), news);
            attachment.setRecommenderName(news.getRecommender());
            DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
        }
        return message;
    }

    /**
     * Uses the operation title as the body. The stored type is set to 196615, replacing the
     * msgType used in the constructor. The attachment row carries only the message id.
     */
    public IMMessage insertMessage(String remoteId, ZHMessageOperationProto.ZHMessageOperation operation, long friendId, long senderId, int state, long timestamp, boolean groupMsg, boolean isRead, int msgType) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        IMMessage message = new IMMessage(friendId, senderId, msgType, operation.getTitle(), groupMsg, outgoing, state, reallyTime, null);
        message.setMsg_remote_id(remoteId);
        message.setMsg_type(196615);
        IMMessage inserted = insertMessage(remoteId, message, reallyTime, isRead);
        if (inserted != null) {
            IMAttachment attachment = new IMAttachment();
            attachment.setMsg_id(inserted.getMsg_id());
            DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
        }
        return inserted;
    }

    /**
     * The message type is fixed at 262147 here and the multi-news object goes into the attachment.
     */
    public IMMessage insertMessage(String remoteId, ZHMessageMultiNewsProto.ZHMessageMultiNews news, ZHMessageProto.ZHMessageProperty property, long friendId, long senderId, int state, long timestamp, boolean groupMsg, boolean isRead) {
        long reallyTime = getMsgReallyTime(timestamp);
        boolean outgoing = senderId == AppPreference.getInstance().getUserId();
        IMMessage message = insertMessage(remoteId, new IMMessage(friendId, senderId, 262147, news.getTitle(), groupMsg, outgoing, state, reallyTime, property), reallyTime, isRead);
        if (message != null) {
            IMAttachment attachment = new IMAttachment(message.getMsg_id(), news);
            DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
        }
        return message;
    }

    /**
     * Writes a read, state-0 message of type -65535 with no property. createMessage skips the feed
     * entry for this type in groups.
     */
    public IMMessage insertPromotionMessage(String remoteId, long friendId, String body, boolean groupMsg, long timestamp) {
        return insertMessage(remoteId, friendId, -65535, body, groupMsg, 0, timestamp, null, true);
    }

    /**
     * Same, stamped with the current time through the -1 timestamp.
     */
    public IMMessage insertPromotionMessage(String remoteId, long friendId, String body, boolean groupMsg) {
        return insertPromotionMessage(remoteId, friendId, body, groupMsg, -1L);
    }

    /**
     * Body comes from a string resource, so IMService.context must be set before this is called.
     * Type is -65534.
     */
    public IMMessage insertNoContactPromotionMessage(String remoteId, long friendId, boolean groupMsg) {
        return insertMessage(remoteId, friendId, -65534, IMService.context.getString(R.string.no_contact_promp), groupMsg, 0, null, true);
    }

    /**
     * Returns null when the property is null or has no members. Otherwise nicknames of all members
     * except the logged-in user are joined with "、" into a group promotion message. Example:
     * members self, B and C give "B、C"; if only self is listed, the name part is empty.
     */
    public IMMessage insertCreateGroupMessage(String remoteId, ZHGroupPropertyProto.ZHGroupProperty groupProperty) {
        IMMessage message = null;
        if (groupProperty != null) {
            List<ZHUserVCardLiteProto.ZHUserVCardLite> members = groupProperty.getMembersList();
            if ((members != null) && (members.size() > 0)) {
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (ZHUserVCardLiteProto.ZHUserVCardLite member : members) {
                    // Skips the current user so the text names only the invited members.
                    if (member.getUid() != AppPreference.getInstance().getUserId()) {
                        if (first) {
                            builder.append(member.getNickname());
                            first = false;
                            continue;
                        }
                        builder.append("、").append(member.getNickname());
                    }
                }
                String body = String.format("你邀请%s加入了群聊", builder.toString());
                message = insertPromotionMessage(remoteId, groupProperty.getGroupId(), body, true);
            }
        }
        return message;
    }

    public IMMessage insertNotGroupMemberMessage(String remoteId, long groupId) {
        return insertPromotionMessage(remoteId, groupId, IMService.context.getString(R.string.group_not_member), true);
    }

    /**
     * Can write up to two promotion messages but returns only the second. First, all reasons
     * joined with ";" become one message, and each member whose uid matches a reason is taken out.
     * Then the remaining members are listed under a join format. Example: members U1, U2, U3 with
     * a reason for U2 give a reason message and a list of "U1、U3". Returns null when members is
     * empty or every member was taken out.
     */
    public IMMessage insertGroupMembersJoinedMessage(List<ZHUserVCardLiteProto.ZHUserVCardLite> members, List<ZHGroupMemberChangeNotificationProto.ZHGroupMemberChangeReason> reasons, long groupId, long inviterId, long timestamp) {
        IMMessage message;
        if ((members != null) && (members.size() > 0)) {
            List<ZHUserVCardLiteProto.ZHUserVCardLite> remaining;
            if ((reasons != null) && (reasons.size() > 0)) {
                // Works on a copy so that removing matched members leaves the caller's list
                // untouched.
                remaining = new ArrayList<ZHUserVCardLiteProto.ZHUserVCardLite>(members);
                StringBuilder builder = new StringBuilder(256);
                for (ZHGroupMemberChangeNotificationProto.ZHGroupMemberChangeReason reason : reasons) {
                    if (builder.length() > 0)
                        builder.append(";");
                    builder.append(reason.getReason());
                    // Members with an explicit reason are not listed again below
                    for (ZHUserVCardLiteProto.ZHUserVCardLite member : remaining) {
                        if (member.getUid() == reason.getUid()) {
                            remaining.remove(member);
                            // Stopping right after the removal means the for-each iterator is
                            // never advanced after the list changed, which would otherwise throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                insertPromotionMessage(null, groupId, builder.toString(), true, timestamp);
            } else {
                remaining = members;
            }
            if ((remaining != null) && (remaining.size() > 0)) {
                IMUser inviter = DatabaseHelper.getHelper().getUserDao().getUserById(inviterId);
                Context context = IMService.context;
                // With a known inviter, that inviter's nickname is inserted into the invite format
                // first. The result still holds a placeholder for the member names filled in
                // later.
                String format = inviter != null
                        ? String.format(context.getString(R.string.group_invite_join_member), inviter.getNickname())
                        : context.getString(R.string.group_join_member);
                message = insertGroupMembersChangedMessage(null, remaining, groupId, inviterId, format, timestamp);
            } else {
                message = null;
            }
        } else {
            message = null;
        }
        return message;
    }

    /**
     * Returns null for an empty or null list; otherwise every leaving member is listed under the
     * leave format.
     */
    public IMMessage insertGroupMembersLeavedMessage(List<ZHUserVCardLiteProto.ZHUserVCardLite> members, long groupId, long operatorId, long timestamp) {
        return ((members != null) && (members.size() > 0))
                ? insertGroupMembersChangedMessage(null, members, groupId, operatorId, IMService.context.getString(R.string.group_member_leave), timestamp)
                : null;
    }

    /**
     * The wording depends on who acted: the current user gets the second-person form; another user
     * is named if found locally, and otherwise the text starts with no name.
     */
    public IMMessage insertChangeGroupNameMessage(long groupId, String groupName, long operatorId, long timestamp) {
        String body;
        if (operatorId != AppPreference.getInstance().getUserId()) {
            IMUser operator = DatabaseHelper.getHelper().getUserDao().getUserById(operatorId);
            body = operator != null ? operator.getNickname() + "修改群名称为" + groupName : "修改群名称为" + groupName;
        } else {
            body = "你修改群名称为" + groupName;
        }
        return insertPromotionMessage(null, groupId, body, true, timestamp);
    }

    /**
     * Builds the same kind of name list as insertGroupMembersChangedMessage, but from IMUser
     * objects and stamped with the current time. format must contain exactly one %s that receives
     * the joined names.
     */
    public IMMessage insertGroupMembersChangedMessageWithUsers(String remoteId, List<IMUser> users, long groupId, String format) {
        IMMessage message;
        if ((users == null) || (users.size() <= 0)) {
            message = null;
        } else {
            long myId = AppPreference.getInstance().getUserId();
            StringBuilder builder = new StringBuilder(256);
            Context context = IMService.context;
            boolean first = true;
            for (IMUser user : users) {
                String nickname = user.getNickname();
                if (user.getUser_id() == myId)
                    nickname = context.getString(R.string.public_you);
                if (nickname == null)
                    nickname = "";
                if (first) {
                    first = false;
                    builder.append(nickname);
                } else {
                    // Separator goes before every name except the first: users A, B give "A、B".
                    builder.append(String.format("、%s", nickname));
                }
            }
            message = insertPromotionMessage(remoteId, groupId, String.format(format, builder.toString()), true);
        }
        return message;
    }

    public IMMessage insertAddGroupMembersMessageWithUsers(String remoteId, List<IMUser> users, long groupId) {
        return insertGroupMembersChangedMessageWithUsers(remoteId, users, groupId, "你邀请%s加入了群聊");
    }

    public IMMessage insertRemoveGroupMembersMessageWithUsers(String remoteId, List<IMUser> users, long groupId) {
        return insertGroupMembersChangedMessageWithUsers(remoteId, users, groupId, "你将%s移出群聊");
    }

    /**
     * The wording differs between the current user and others; a missing operator record gives
     * text with no name.
     */
    public IMMessage insertChangeProfileMessage(long groupId, long operatorId, long timestamp) {
        String body;
        if (operatorId != AppPreference.getInstance().getUserId()) {
            IMUser operator = DatabaseHelper.getHelper().getUserDao().getUserById(operatorId);
            body = operator != null ? operator.getNickname() + "修改了群介绍" : "修改了群介绍";
        } else {
            body = "群介绍修改成功";
        }
        return insertPromotionMessage(null, groupId, body, true, timestamp);
    }

    /**
     * Same pattern as insertChangeProfileMessage, with the changed field's name joined into the
     * text.
     */
    public IMMessage insertChangeStrMessage(String remoteId, long groupId, long operatorId, long timestamp, String fieldName) {
        String body;
        if (operatorId != AppPreference.getInstance().getUserId()) {
            IMUser operator = DatabaseHelper.getHelper().getUserDao().getUserById(operatorId);
            body = operator != null ? operator.getNickname() + "修改了群" + fieldName : "修改了群" + fieldName;
        } else {
            body = "群" + fieldName + "修改成功";
        }
        return insertPromotionMessage(remoteId, groupId, body, true, timestamp);
    }

    /**
     * Goes to the one-to-one chat keyed by the user's id, stamped with the current time.
     */
    public IMMessage insertFriendshipAcceptMessage(String remoteId, IMUser user) {
        String body = String.format(IMService.context.getString(R.string.accept_friend_hint), user.getNickname());
        return insertPromotionMessage(remoteId, user.getUser_id(), body, false);
    }

    /**
     * Joins member nicknames with "、", replacing the current user with the "you" string and null
     * with "". The result is put into format's single %s. Null or empty members give null and
     * write nothing.
     */
    private IMMessage insertGroupMembersChangedMessage(String remoteId, List<ZHUserVCardLiteProto.ZHUserVCardLite> members, long groupId, long operatorId, String format, long timestamp) {
        IMMessage message;
        if ((members == null) || (members.size() <= 0)) {
            message = null;
        } else {
            long myId = AppPreference.getInstance().getUserId();
            StringBuilder builder = new StringBuilder(256);
            Context context = IMService.context;
            boolean first = true;
            for (ZHUserVCardLiteProto.ZHUserVCardLite member : members) {
                String nickname = member.getNickname();
                if (member.getUid() == myId)
                    nickname = context.getString(R.string.public_you);
                if (nickname == null)
                    nickname = "";
                if (first) {
                    first = false;
                    builder.append(nickname);
                } else {
                    builder.append(String.format("、%s", nickname));
                }
            }
            message = insertPromotionMessage(remoteId, groupId, String.format(format, builder.toString()), true, timestamp);
        }
        return message;
    }

    /**
     * Only the first tribe in a list is named. Added tribes take priority over removed ones, and
     * when both lists are empty a generic unlink text is used.
     */
    public IMMessage insertGroupTribesChangedMessage(List<ZHTribeProto.ZHTribe> addedTribes, List<ZHTribeProto.ZHTribe> removedTribes, long groupId, long timestamp) {
        String body;
        if ((addedTribes != null) && (addedTribes.size() > 0))
            body = String.format("群主已经把此群与%s部落关联", addedTribes.get(0).getName());
        else if ((removedTribes != null) && (removedTribes.size() > 0))
            body = String.format("群主已经把此群与%s部落解除关联", removedTribes.get(0).getName());
        else
            body = "群主已经把此群与部落解除关联";
        return insertPromotionMessage(null, groupId, body, true, timestamp);
    }

    /**
     * Stores type 131079 with the emotion name as body. outgoing is taken from the caller instead
     * of being compared with the current user id. An attachment row is added only when the emotion
     * has a non-empty emotion name or package name.
     */
    public IMMessage insertMessage(String remoteId, ZHMessageEmotionProto.ZHMessageEmotion emotion, boolean outgoing, long friendId, long senderId, int state, long timestamp, boolean groupMsg, boolean isRead) {
        long reallyTime = getMsgReallyTime(timestamp);
        IMMessage message = new IMMessage(friendId, senderId, 131079, emotion.getName(), groupMsg, outgoing, state, reallyTime, null);
        message.setEmotionType(emotion.getType());
        IMMessage inserted;
        if ((StringUtil.isNullOrEmpty(emotion.getEmotionName())) && (StringUtil.isNullOrEmpty(emotion.getPkgName()))) {
            inserted = insertMessage(remoteId, message, reallyTime, isRead);
        } else {
            inserted = insertMessage(remoteId, message, reallyTime, isRead);
            if (inserted != null) {
                IMAttachment attachment = new IMAttachment();
                attachment.setMsg_id(inserted.getMsg_id());
                attachment.setEmotionName(emotion.getEmotionName());
                attachment.setEmotionPkgName(emotion.getPkgName());
                DatabaseHelper.getHelper().getAttachmentDao().insert(attachment);
            }
        }
        return inserted;
    }

    /**
     * Fetches the newest limit messages of one chat by descending msg_id and then re-sorts them
     * ascending. Example: ids 1 to 10 with limit 3 fetch 10, 9, 8 and return 8, 9, 10. A limit of
     * zero or less returns the whole chat.
     */
    public List<IMMessage> getHistoryMessages(long friendId, boolean groupMsg, int limit) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.orderDesc(GenMessageDao.Properties.Msg_id);
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(groupMsg)));
        if (limit > 0)
            builder.limit(limit);
        List<IMMessage> messages = messageConvert(builder.list());
        if (messages != null) {
            Collections.sort(messages, IMMessageASCComparator);
            for (IMMessage message : messages) {
                // Error and finished messages are final states. Every other message gets
                // refreshStatus so its in-memory state can be brought up to date.
                if ((message.getState() != IMMessage.MSG_STATE_ERROR) && (message.getState() != IMMessage.MSG_STATE_FINISHED))
                    message.refreshStatus();
            }
        }
        return messages;
    }

    /**
     * Paging backwards: the same newest-first fetch, limited to ids below beforeMsgId and returned
     * oldest first. Unlike the other overload, it does not refresh message status.
     */
    public List<IMMessage> getHistoryMessages(long friendId, boolean groupMsg, int limit, long beforeMsgId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.orderDesc(GenMessageDao.Properties.Msg_id);
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(groupMsg), GenMessageDao.Properties.Msg_id.lt(beforeMsgId)));
        if (limit > 0)
            builder.limit(limit);
        List<IMMessage> messages = messageConvert(builder.list());
        if (messages != null)
            Collections.sort(messages, IMMessageASCComparator);
        return messages;
    }

    /**
     * Paging forwards: messages with ids above afterMsgId, already ascending, so the first limit
     * items are the oldest new ones.
     */
    public List<IMMessage> getNewMessages(long friendId, boolean groupMsg, int limit, long afterMsgId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.orderAsc(GenMessageDao.Properties.Msg_id);
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(groupMsg), GenMessageDao.Properties.Msg_id.gt(afterMsgId)));
        if (limit > 0)
            builder.limit(limit);
        return messageConvert(builder.list());
    }

    /**
     * Messages of type 131073 in one chat, oldest first.
     */
    public List<IMMessage> getPicMessages(long friendId, boolean groupMsg, int limit) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.orderAsc(GenMessageDao.Properties.Msg_id);
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(groupMsg), GenMessageDao.Properties.Msg_type.eq(131073)));
        if (limit > 0)
            builder.limit(limit);
        return messageConvert(builder.list());
    }

    /**
     * Deletes the attachment before the message, then notifies both the message observers (change
     * 1) and the chat's feed (change 2).
     */
    public void deleteMessageById(long msgId) {
        IMMessage message = getMessageById(msgId);
        if (message != null) {
            DatabaseHelper.getHelper().getAttachmentDao().deleteAttachmentById(msgId);
            this.dao.delete(message);
            notifyChanged(msgId, message.getFriend_id(), 1);
            DatabaseHelper.getHelper().getMsgFeedDao().notifyChanged(message.getFriend_id(), 2);
        }
    }

    /**
     * Deletes only one-to-one messages for this friend id; a group with the same id is left alone.
     * Attachments are removed first, then each message, then a chat-wide delete notice is sent.
     */
    public void deleteMessageForUser(long friendId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(false)));
        List<IMMessage> messages = messageConvert(builder.list());
        DatabaseHelper.getHelper().getAttachmentDao().deleteAttachments(messages);
        for (IMMessage message : messages) {
            this.dao.deleteInTx(message);
        }
        notifyChanged(friendId, 1);
    }

    /**
     * Same as deleteMessageForUser for group messages, and also clears the group feed's unread
     * count.
     */
    public void deleteMessageForGroup(long groupId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(groupId), GenMessageDao.Properties.Group_msg.eq(true)));
        List<IMMessage> messages = messageConvert(builder.list());
        DatabaseHelper.getHelper().getAttachmentDao().deleteAttachments(messages);
        for (IMMessage message : messages) {
            this.dao.deleteInTx(message);
        }
        DatabaseHelper.getHelper().getMsgFeedDao().setFeedUnreadMsg(0, -1L, groupId);
        notifyChanged(groupId, 1);
    }

    /**
     * Deletes every message whose friend_id is in the list, whether group or one-to-one, using a
     * raw SQL IN clause built by getIdString. Only the global delete notice is sent.
     */
    public void deleteMessageForIds(List<Long> friendIds) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(new WhereCondition.StringCondition("friend_id in (" + getIdString(friendIds) + ")"));
        List<IMMessage> messages = messageConvert(builder.list());
        DatabaseHelper.getHelper().getAttachmentDao().deleteAttachments(messages);
        for (IMMessage message : messages) {
            this.dao.deleteInTx(message);
        }
        notifyChanged(1);
    }

    /**
     * Loads all rows first so their attachments can be deleted, then clears the table.
     */
    public void deleteAllMessage() {
        List<IMMessage> messages = messageConvert(this.dao.loadAll());
        DatabaseHelper.getHelper().getAttachmentDao().deleteAttachments(messages);
        this.dao.deleteAll();
        notifyChanged(1);
    }

    public void updateMessageState(long msgId, int state) {
        updateMessageState(msgId, state, true);
    }

    /**
     * The private overload notifies on its own only when the state actually changes. When notify
     * is true, another update notice is sent whether or not it changed. The feed for the chat is
     * told in every case where the message exists.
     */
    public void updateMessageState(long msgId, int state, boolean notify) {
        IMMessage message = getMessageById(msgId);
        if (message != null) {
            updateMessageState(message, state);
            if (notify)
                DataResolver.getInstance().notifyObservers(IMUri.getMessageUri(message.getMsg_id(), message.getFriend_id()), new IMChange(2));
            DatabaseHelper.getHelper().getMsgFeedDao().notifyChanged(message.getFriend_id(), 2);
        }
    }

    /**
     * Writes the row with no observer notification; callers must notify if they need to.
     */
    public void updateMessage(IMMessage message) {
        this.dao.update(message);
    }

    /**
     * Returns null when no row has this id.
     */
    public IMMessage getMessageById(long msgId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(GenMessageDao.Properties.Msg_id.eq(msgId));
        builder.limit(1);
        List<GenMessage> list = builder.list();
        return ((list != null) && (list.size() > 0)) ? new IMMessage(list.get(0)) : null;
    }

    /**
     * Returns one match for friend, sender and type, or null; with several matches, the row
     * returned is not specified because no ordering is set.
     */
    public IMMessage getMessage(long friendId, long senderId, int msgType) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Sender_id.eq(senderId), GenMessageDao.Properties.Msg_type.eq(msgType)));
        builder.limit(1);
        List<GenMessage> list = builder.list();
        return ((list != null) && (list.size() > 0)) ? new IMMessage(list.get(0)) : null;
    }

    /**
     * Removes only the message row: no attachment cleanup and no notification, unlike
     * deleteMessageById.
     */
    public void deleteMessage(IMMessage message) {
        this.dao.delete(message);
    }

    /**
     * Moves every message still marked receiving or sending to the error state, in one
     * transaction.
     */
    public void resetMessageState() {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(builder.or(GenMessageDao.Properties.State.eq(IMMessage.MSG_STATE_RECEIVING), GenMessageDao.Properties.State.eq(IMMessage.MSG_STATE_SENDING)));
        List<GenMessage> list = builder.list();
        for (GenMessage message : list)
            message.setState(IMMessage.MSG_STATE_ERROR);
        this.dao.updateInTx(list);
    }

    /**
     * Only incoming messages of one chat, oldest first.
     */
    public List<IMMessage> allMessageFromFriend(long friendId, boolean groupMsg) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(builder.and(GenMessageDao.Properties.Friend_id.eq(friendId), GenMessageDao.Properties.Group_msg.eq(groupMsg), GenMessageDao.Properties.Outgoing.eq(false)));
        builder.orderAsc(GenMessageDao.Properties.Msg_id);
        return messageConvert(builder.list());
    }

    /**
     * Builds an outgoing, read audio message from the current user, stamped with the current time.
     * The attachment is prepared first but saved only after the insert, once the message id
     * exists. Returns null only when no attachment DAO is available.
     */
    public IMMessage insertAudioMessage(String remoteId, long friendId, String localFileName, long duration, int state, boolean isRead, boolean groupMsg, int msgType) {
        AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
        IMMessage message;
        if (attachmentDao == null) {
            message = null;
        } else {
            IMMessage newMessage = new IMMessage();
            newMessage.setMsg_type(msgType);
            newMessage.setFriend_id(friendId);
            // This value is replaced by groupMsg a few lines below, so groupMsg decides the stored
            // flag.
            newMessage.setGroup_msg(false);
            newMessage.setSender_id(AppPreference.getInstance().getUserId());
            newMessage.setState(state);
            newMessage.setOutgoing(true);
            newMessage.setGroup_msg(groupMsg);
            newMessage.setReaded(true);
            newMessage.setTimestamp(getMsgReallyTime(-1L));
            IMAttachment attachment = new IMAttachment();
            // The hashcode comes from the current user's id and the friend id.
            attachment.setHashcode(IMProtocolUtils.getHashcode(AppPreference.getInstance().getUserId(), friendId));
            attachment.setLocalFileName(localFileName);
            attachment.setTime(duration);
            attachment.setBlock(0);
            message = insertMessage(remoteId, newMessage, newMessage.getTimestamp(), true);
            attachment.setMsg_id(message.getMsg_id());
            attachmentDao.insert(attachment);
        }
        return message;
    }

    /**
     * Stores an incoming, finished one-to-one audio message of type 131077. Instead of inserting a
     * new attachment, it links the given existing attachment to the new message id and updates it.
     */
    public IMMessage insertOtherAudioMessage(String remoteId, IMAttachment attachment, long senderId, long friendId, long timestamp, boolean isRead) {
        AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
        IMMessage message;
        if (attachmentDao == null) {
            message = null;
        } else {
            IMMessage newMessage = new IMMessage();
            newMessage.setMsg_type(131077);
            newMessage.setFriend_id(friendId);
            newMessage.setGroup_msg(false);
            newMessage.setSender_id(senderId);
            newMessage.setState(IMMessage.MSG_STATE_FINISHED);
            newMessage.setOutgoing(false);
            newMessage.setTimestamp(timestamp);
            message = insertMessage(remoteId, newMessage, newMessage.getTimestamp(), isRead);
            attachment.setMsg_id(message.getMsg_id());
            attachmentDao.update(attachment);
        }
        return message;
    }

    /**
     * Writes and notifies only when the state really differs, so setting the same state twice
     * produces no update and no notice.
     */
    private void updateMessageState(IMMessage message, int state) {
        if (message.getState() != state) {
            message.setState(state);
            this.dao.update(message);
            notifyChanged(message.getMsg_id(), message.getFriend_id(), 2);
        }
    }

    /**
     * Change type 0 is used for inserts, 1 for deletes and 2 for updates; this overload targets
     * one message in one chat.
     */
    private void notifyChanged(long msgId, long friendId, int changeType) {
        DataResolver.getInstance().notifyObservers(IMUri.getMessageUri(msgId, friendId), new IMChange(changeType));
    }

    /**
     * Targets every message of one chat.
     */
    private void notifyChanged(long friendId, int changeType) {
        DataResolver.getInstance().notifyObservers(IMUri.getMessageChatIdAllUri(friendId), new IMChange(changeType));
    }

    /**
     * Targets the whole message set.
     */
    private void notifyChanged(int changeType) {
        DataResolver.getInstance().notifyObservers(IMUri.URI_MESSAGE_ALL, new IMChange(changeType));
    }

    /**
     * Writes the message and tells its observers, then handles the feed. One-to-one: outgoing
     * messages get a read feed entry; incoming ones get an entry only if the contact is stored
     * locally. Otherwise a broadcast asks for the contact and no feed entry is made. Group: a
     * known group gets a feed entry unless the type is -65535. An unknown group triggers a
     * property request. Incoming group messages also update membership and may request the
     * sender's details.
     */
    private void createMessage(IMMessage message, boolean isRead, long time) {
        this.dao.insert(message);
        notifyChanged(message.getMsg_id(), message.getFriend_id(), 0);
        MsgFeedDao msgFeedDao = DatabaseHelper.getHelper().getMsgFeedDao();
        if (!message.getGroup_msg()) {
            if (message.getOutgoing()) {
                msgFeedDao.insert(message, time, message.getGroup_msg(), true);
            } else if (DatabaseHelper.getHelper().getUserDao().getUserById(message.getFriend_id()) != null) {
                msgFeedDao.insert(message, time, message.getGroup_msg(), isRead);
            } else {
                // Unknown contact: ask for the user's vcard
                Intent intent = new Intent("com.renmeren.kaoba.intent.action.GET_USER_VCARD");
                intent.putExtra("uid", message.getFriend_id());
                LocalBroadcastManager.getInstance(IMService.context).sendBroadcast(intent);
            }
        } else {
            GroupDao groupDao = DatabaseHelper.getHelper().getGroupDao();
            IMGroup group = groupDao.getGroupById(message.getFriend_id());
            if (group != null) {
                // Messages sent by the current user count as read in the feed whatever isRead
                // says.
                boolean feedRead = message.getSender_id() == AppPreference.getInstance().getUserId() || isRead;
                if (message.getMsg_type() != -65535)
                    msgFeedDao.insert(message, time, message.getGroup_msg(), feedRead);
            }
            if (group == null) {
                // Unknown group: ask for its properties
                Intent intent = new Intent("com.renmeren.kaoba.intent.action.GET_GROUP_PROPERTY");
                intent.putExtra("gid", message.getFriend_id());
                LocalBroadcastManager.getInstance(IMService.context).sendBroadcast(intent);
            }
            // Receiving a message implies the group is active for this user and the sender belongs
            // to it, so both are recorded locally when missing.
            if (!message.getOutgoing()) {
                if (group != null) {
                    if (!group.isGroupMember())
                        groupDao.setIsGroupMember(true, group);
                    if (!group.containMember(message.getSender_id()))
                        groupDao.addGroupMember(message.getSender_id(), group);
                }
                IMUser sender = DatabaseHelper.getHelper().getUserDao().getUserById(message.getSender_id());
                // The sender's details are requested only when the group is known; for an unknown
                // group only the group request above is sent.
                if (group != null && sender == null) {
                    Intent intent = new Intent("com.renmeren.kaoba.intent.action.GET_USER_VCARD");
                    intent.putExtra("uid", message.getSender_id());
                    LocalBroadcastManager.getInstance(IMService.context).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Sets subtype to 1 on the row with this id, without notifying observers; an unknown id
     * changes nothing.
     */
    public void readMsg(long msgId) {
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(GenMessageDao.Properties.Msg_id.eq(msgId));
        builder.limit(1);
        List<GenMessage> list = builder.list();
        if ((list != null) && (list.size() > 0)) {
            GenMessage message = list.get(0);
            message.setSubtype(1);
            this.dao.update(message);
        }
    }

    /**
     * True when any stored message already carries this remote id.
     */
    public boolean existRemoteMsg(String remoteId) {
        boolean exists = false;
        QueryBuilder<GenMessage> builder = this.dao.queryBuilder();
        builder.where(GenMessageDao.Properties.Msg_remote_id.eq(remoteId));
        builder.limit(1);
        List<GenMessage> list = builder.list();
        if ((list != null) && (list.size() > 0))
            exists = true;
        return exists;
    }

    /**
     * Wraps each generated row in an IMMessage; an empty input gives an empty list, not null.
     */
    private List<IMMessage> messageConvert(List<GenMessage> list) {
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (GenMessage message : list)
            messages.add(new IMMessage(message));
        return messages;
    }

    /**
     * Joins ids with commas and drops the trailing one: [3, 7] gives "3,7", and an empty list
     * gives an empty string.
     */
    private String getIdString(List<Long> ids) {
        StringBuilder builder = new StringBuilder();
        for (Long id : ids)
            builder.append(id).append(",");
        String str = builder.toString();
        if (str.length() > 0)
            str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Orders messages by ascending msg_id, which is the insertion order of the rows.
     */
    private static final Comparator<IMMessage> IMMessageASCComparator = new Comparator<IMMessage>() {
        @Override
        public int compare(IMMessage imMessage1, IMMessage imMessage2) {
            return (int) (imMessage1.getMsg_id() - imMessage2.getMsg_id());
        }
    };
}
