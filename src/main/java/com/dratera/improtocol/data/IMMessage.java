/*
 * Adapts the generated message row and lazily attaches related data: the attachment and sender are
 * loaded from the database by id, and the property is decoded from protobuf bytes, each cached in
 * a field. Constructors fill null columns with zero or false, and a negative timestamp is replaced
 * with the current time. refreshStatus looks up the attachment's upload or download record by
 * token, maps its status to one of the MSG_STATE_* values, and writes both the attachment and the
 * new state back to the database. Emotion data is split between the message body and subtype and
 * the attachment's desc and from columns.
 */
package com.dratera.improtocol.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.improtocol.dao.GenMessage;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.helper.AttachmentDao;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.improtocol.load.LoadDbHelper;
import com.dratera.improtocol.load.LoadManager;
import com.dratera.improtocol.load.TcpUploadInfo;
import com.dratera.improtocol.proto.ZHMessageEmotionProto.ZHMessageEmotion;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessageProperty;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.HttpUploadInfo;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.LinkToTemplateInfo;
import com.dratera.lib.load.ZHLoadManager;

import java.io.Serializable;
import java.util.Date;

public class IMMessage extends GenMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values written to the state column, mainly by refreshStatus.
     */
    public static final int MSG_STATE_FINISHED = 0;
    public static final int MSG_STATE_SENDING = 1;
    public static final int MSG_STATE_RECEIVING = 2;
    public static final int MSG_STATE_ERROR = 3;

    // fields
    public static final String TABLE_NAME = "message";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_REMOTE_ID = "msg_remote_id";
    public static final String FRIEND_ID = "friend_id";
    public static final String SENDER_ID = "sender_id";
    public static final String MESSAGE_BODY = "msg_body";
    public static final String MESSAGE_TYPE = "msg_type";
    public static final String OUTGOING = "outgoing";
    public static final String VCARD_ID = "vcard_id";
    public static final String MESSAGE_STATE = "state";
    public static final String SUB_TYPE = "subtype";

    public static final String GROUP_MESSAGE = "group_msg";
    public static final String TIME_STAMP = "timestamp";
    public static final String MESSAGE_PROPERTY = "property";

    /**
     * Lazy caches. mAttachment is filled by getAttachMent or getLatestAttachMent, mProperty is
     * decoded from the property bytes and cleared whenever they change, mSender is loaded once,
     * and blogTag holds the deserialized attachment desc.
     */
    private IMAttachment mAttachment = null;
    private ZHMessageProperty mProperty = null;
    private IMUser mSender = null;
    private Object blogTag = null;

    public IMMessage() {
        super();
        initValue();
    }

    /**
     * Builds an outgoing message of type 131073 from the current user with a null body and no
     * property. Passing timestamp -1 makes the main constructor use the current time.
     */
    public IMMessage(long friendId, boolean groupMsg, int state) {
        this(friendId, AppPreference.getInstance().getUserId(), 131073, null, groupMsg, true, state, -1,
                null);
    }

    /**
     * A negative timestamp becomes the current time in milliseconds; 0 or more is kept as given.
     * The property is serialized to bytes through setZHProperty.
     */
    public IMMessage(long friendId, long senderId, int msgType, String msgBody, boolean groupMsg, boolean outgoing,
                     int state, long timestamp, ZHMessageProperty property) {
        super();
        initValue();
        setFriend_id(friendId);
        setSender_id(senderId);
        setMsg_type(msgType);
        setMsg_body(msgBody);
        setGroup_msg(groupMsg);
        setOutgoing(outgoing);
        setState(state);
        setTimestamp(timestamp < 0 ? new Date().getTime() : timestamp);
        setZHProperty(property);
    }

    /**
     * Wraps an existing generated row, then defaults any null columns.
     */
    public IMMessage(GenMessage message) {
        super(message.getMsg_id(), message.getMsg_remote_id(), message.getFriend_id(), message.getGroup_msg(),
                message.getSender_id(), message.getMsg_body(), message.getMsg_type(), message.getOutgoing(),
                message.getVcard_id(), message.getState(), message.getSubtype(), message.getTimestamp(),
                message.getProperty());
        initValue();
    }

    /**
     * msg_id, msg_remote_id, msg_body and property may stay null. The defaulted columns are
     * unboxed directly elsewhere, for example getOutgoing() in refreshStatus and getMsg_type()
     * comparisons.
     */
    private void initValue() {
        if (super.getFriend_id() == null) {
            super.setFriend_id(0L);
        }
        if (super.getGroup_msg() == null) {
            super.setGroup_msg(Boolean.FALSE);
        }
        if (super.getSender_id() == null) {
            super.setSender_id(0L);
        }
        if (super.getMsg_type() == null) {
            super.setMsg_type(0);
        }
        if (super.getOutgoing() == null) {
            super.setOutgoing(Boolean.FALSE);
        }
        if (super.getVcard_id() == null) {
            super.setVcard_id(0L);
        }
        if (super.getState() == null) {
            super.setState(0);
        }
        if (super.getSubtype() == null) {
            super.setSubtype(0);
        }
        if (super.getTimestamp() == null) {
            super.setTimestamp(0L);
        }
    }

    /**
     * Outgoing message from the current user, timestamped now.
     */
    public IMMessage(long friendId, int msgType, String msgBody, boolean groupMsg, int state, ZHMessageProperty property) {
        this(friendId, AppPreference.getInstance().getUserId(), msgType, msgBody, groupMsg, true, state, -1, property);
    }

    /**
     * Delegates with a null property, then sets the vcard id, which getVcardUser uses as its
     * lookup key.
     */
    public IMMessage(long friendId, long senderId, int msgType, String msgBody, boolean groupMsg, boolean outgoing,
                     int state, long timestamp, long vcardId) {
        this(friendId, senderId, msgType, msgBody, groupMsg, outgoing, state, timestamp, null);
        setVcard_id(vcardId);
    }

    /**
     * Ignores null and itself. It copies every column except msg_id, msg_remote_id, friend_id and
     * group_msg. The property cache is cleared because its bytes were replaced, while the cached
     * attachment and sender are kept.
     */
    public void updateWithMessage(IMMessage src) {
        if (this == src || null == src) {
            return;
        }
        setSender_id(src.getSender_id());
        setMsg_body(src.getMsg_body());
        setMsg_type(src.getMsg_type());
        setOutgoing(src.getOutgoing());
        setVcard_id(src.getVcard_id());
        setState(src.getState());
        setSubtype(src.getSubtype());
        setTimestamp(src.getTimestamp());
        setProperty(src.getProperty());
        invalidateProperty();
    }

    /**
     * Loads by msg_id on first use. A null result, whether the DAO is missing or there is no row,
     * is not cached, so the next call queries again.
     */
    public IMAttachment getAttachMent() {
        if (mAttachment == null) {
            AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
            if (attachmentDao != null) {
                mAttachment = attachmentDao.getAttachmentById(getMsg_id());
            }
        }
        return mAttachment;
    }

    /**
     * The forward-news title comes from the message body.
     */
    public ZHMessageForwardNews getNews() {
        return getAttachMent().getNews(getMsg_body());
    }

    /**
     * Always re-queries and replaces the cache. If the DAO is unavailable it returns whatever was
     * cached before.
     */
    public IMAttachment getLatestAttachMent() {
        AttachmentDao attachmentDao = DatabaseHelper.getHelper().getAttachmentDao();
        if (attachmentDao != null) {
            mAttachment = attachmentDao.getAttachmentById(getMsg_id());
        }
        return mAttachment;
    }

    /**
     * Decodes the property once. If parsing fails, null is returned and parsing is retried on the
     * next call.
     */
    public ZHMessageProperty getZHProperty() {
        if (mProperty == null && getProperty() != null) {
            try {
                mProperty = ZHMessageProperty.parseFrom(getProperty());
            } catch (InvalidProtocolBufferException e) {
            }
        }
        return mProperty;
    }

    /**
     * A null property clears the stored bytes.
     */
    public void setZHProperty(ZHMessageProperty property) {
        if (property != null) {
            setProperty(property.toByteArray());
        } else {
            setProperty(null);
        }
        invalidateProperty();
    }

    /**
     * Unlike getSender, this is not cached and queries by vcard id on every call.
     */
    public IMUser getVcardUser() {
        return DatabaseHelper.getHelper().getUserDao().getUserById(getVcard_id());
    }

    /**
     * Loaded once by sender id and reused even if the sender id later changes.
     */
    public IMUser getSender() {
        if (mSender == null) {
            mSender = DatabaseHelper.getHelper().getUserDao().getUserById(getSender_id());
        }
        return mSender;
    }

    /**
     * Compares the type against -65535. For example, 131073 gives true and -70000 gives false.
     */
    public boolean isClientSideMsg() {
        return getMsg_type() >= -65535;
    }

    private void invalidateProperty() {
        mProperty = null;
    }

    /**
     * The subtype column doubles as the read flag and the emotion type (see setEmotionType), so
     * any subtype above 0 counts as read.
     */
    public boolean isRead() {
        return getSubtype() > 0;
    }

    public void setReaded(boolean readed) {
        if (readed) {
            setSubtype(1);
        } else {
            setSubtype(0);
        }
    }

    /**
     * Reloads the row by msg_id and copies its columns through updateWithMessage; it does nothing
     * when the row is missing.
     */
    public void refreshFromDb() {
        IMMessage msg = DatabaseHelper.getHelper().getMsgDao().getMessageById(getMsg_id());
        if (msg != null) {
            updateWithMessage(msg);
        }
    }

    /**
     * Returns without any database write when there is no attachment. Outgoing type 131077 reads
     * the TCP upload record, outgoing type 262148 reads the link-to-template record, other
     * outgoing types read the HTTP upload record, and incoming messages read the HTTP download
     * record. Each uses the attachment's token, and a missing record usually counts as finished.
     */
    public void refreshStatus() {
        if (getAttachMent() == null) {
            return;
        }
        if (getOutgoing()) {
            if (getMsg_type() == 131077) {
                long upToken = mAttachment.getUpload_token();
                if (upToken <= 0) {
                    setState(MSG_STATE_FINISHED);
                } else {
                    TcpUploadInfo info = LoadDbHelper.getInstance().getTcpUploadDao().getUploadInfo(upToken);
                    if (info == null || info.status == LoadManager.STATUS_DONE) {
                        setState(MSG_STATE_FINISHED);
                    } else if (info.status == LoadManager.STATUS_FAILED) {
                        setState(MSG_STATE_ERROR);
                    } else {
                        setState(MSG_STATE_SENDING);
                    }
                }
            } else if (getMsg_type() == 262148) {
                // 已结束或出错的消息不再更新状态
                if (getState() == MSG_STATE_ERROR || getState() == MSG_STATE_FINISHED) {
                } else {
                    // With no download token the state is left as it was. Here a missing record or
                    // a failed, finished or canceled load all map to MSG_STATE_ERROR.
                    if (mAttachment.getDownload_token() > 0) {
                        long token = mAttachment.getDownload_token();
                        LinkToTemplateInfo info = ZHLoadManager.getInstance()
                                .getLinkToTemplateManager().getLoadInfo(token);
                        if (info == null ||
                                (info.status == Load.STATUS_FAILED
                                        || info.status == Load.STATUS_FINISHED
                                        || info.status == Load.STATUS_CANCELED)) {
                            setState(MSG_STATE_ERROR);
                        } else {
                            setState(MSG_STATE_SENDING);
                        }
                    }
                }
            } else {
                long upToken = mAttachment.getUpload_token();
                if (upToken <= 0) {
                    setState(MSG_STATE_FINISHED);
                } else {
                    HttpUploadInfo info = com.dratera.lib.load.LoadDbHelper.getInstance().getHttpUploadDao()
                            .getUploadInfo(upToken);
                    if (info == null || info.status == Load.STATUS_FINISHED) {
                        setState(MSG_STATE_FINISHED);
                    } else if (info.status == Load.STATUS_FAILED) {
                        setState(MSG_STATE_ERROR);
                    } else {
                        setState(MSG_STATE_SENDING);
                    }
                }
            }
        } else {
            // Incoming: a token of 0 or less means nothing is being downloaded, so the message
            // counts as finished.
            long downToken = mAttachment.getDownload_token();
            if (downToken <= 0) {
                setState(MSG_STATE_FINISHED);
            } else {
                HttpDownloadInfo info = com.dratera.lib.load.LoadDbHelper.getInstance().getHttpDownloadDao()
                        .getDownloadInfo(downToken);
                if (info == null || info.status == Load.STATUS_FINISHED) {
                    setState(MSG_STATE_FINISHED);
                } else if (info.status == Load.STATUS_FAILED) {
                    setState(MSG_STATE_ERROR);
                } else {
                    setState(MSG_STATE_SENDING);
                }
            }
        }

        // Persists the attachment row and writes the message state even when the state did not
        // change.
        if (mAttachment != null) {
            DatabaseHelper.getHelper().getAttachmentDao().update(mAttachment);
        }
        DatabaseHelper.getHelper().getMsgDao().updateMessageState(getMsg_id(), getState());
    }

    /**
     * Matches exactly four type codes: 131074, 131077, 131073 and 131075.
     */
    public boolean isMediaType() {
        return (getMsg_type() == 131074)
                || (getMsg_type() == 131077)
                || (getMsg_type() == 131073)
                || (getMsg_type() == 131075);
    }

    /**
     * Deserializes the attachment desc only once and caches the result. With no attachment it
     * returns null and tries again on the next call.
     */
    public Object getBlogCommonMes(BlogJsonDeserializer deserializer) {
        if (blogTag == null) {
            IMAttachment im = getAttachMent();
            if (im != null)
                blogTag = deserializer.deserialize(getAttachMent().getDesc());
        }
        return blogTag;
    }

    /**
     * Writes the new text into the attachment desc, saves it and notifies observers of this
     * message's URI. The cached blogTag is not cleared.
     */
    public void updateBlogCommonMes(String blogMsg) {
        IMAttachment im = getAttachMent();
        if (im != null) {
            im.setDesc(blogMsg);
            DatabaseHelper.getHelper().getAttachmentDao().update(im);
            DataResolver.getInstance().notifyObservers(IMUri.getMessageUri(getMsg_id()), null);
        }
    }


    // emotion begin
    public String getEmotionName() {
        // The emotion name is stored in the message body; the emotion type below shares subtype
        // with the read flag.
        return getMsg_body();
    }

    public void setEmotionName(String emotionName) {
        setMsg_body(emotionName);
    }

    public int getEmotionType() {
        return getSubtype();
    }

    public void setEmotionType(int type) {
        setSubtype(type);
    }

    public String getEmotionPkgName() {
        // The package name comes from the attachment's from column, or null when there is no
        // attachment.
        IMAttachment att = getAttachMent();
        return att != null ? att.getEmotionPkgName() : null;
    }

    public String getEmotionEmoName() {
        IMAttachment att = getAttachMent();
        return att != null ? att.getEmotionName() : null;
    }

    /**
     * Builds the emotion proto from the message body and subtype, adding the attachment's emotion
     * name and package name only when an attachment exists.
     */
    public ZHMessageEmotion getEmotion() {
        ZHMessageEmotion.Builder builder = ZHMessageEmotion.newBuilder().setType(0)
                .setName(getEmotionName()).setType(getEmotionType());

        IMAttachment att = getAttachMent();
        if (att != null) {
            builder.setEmotionName(att.getEmotionName());
            builder.setPkgName(att.getEmotionPkgName());
        }
        return builder.build();
    }
// emotion end
}
