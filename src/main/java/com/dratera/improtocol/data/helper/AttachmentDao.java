/*
 * Wraps the generated greenDAO attachment table, with rows looked up by message id. Both insert
 * overloads first search by msg_id and then update the existing row or insert a new one. Rows can
 * also be found by hashcode, and msg_id or upload_token can be updated in bulk inside one
 * transaction. Deleting an attachment removes its local file before the row.
 */
package com.dratera.improtocol.data.helper;

import com.improtocol.dao.DaoSession;
import com.improtocol.dao.GenAttachment;
import com.improtocol.dao.GenAttachmentDao;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.lib.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class AttachmentDao {

    private static final String TAG = "AttachmentDao";

    private GenAttachmentDao dao;

    public AttachmentDao(DaoSession daoSession) {
        this.dao = daoSession.getGenAttachmentDao();
    }

    public void insert(IMAttachment attachment) {
        this.dao.insert(attachment);
    }

    /**
     * Upserts a file attachment. For example, if message 42 already has an attachment, its fields
     * are replaced and the row is updated; otherwise a new row is inserted. Only the first
     * matching row is touched, because of the limit(1) lookup.
     */
    public IMAttachment insert(long msgId, String localFileName, String remoteUrl, String hashcode, byte[] thumbnail) {
        IMAttachment result;
        IMAttachment attachment = getAttachmentById(msgId);

        if (attachment != null) { // 修改旧数据
            attachment.update(msgId, localFileName, remoteUrl, hashcode, thumbnail);
            dao.update(attachment);
            result = attachment;
        } else { // 插入新数据
            attachment = new IMAttachment(msgId, localFileName, remoteUrl, hashcode, thumbnail);
            dao.insert(attachment);
            result = attachment;
        }
        return result;
    }

    /**
     * Same upsert as above, but for a location: latitude, longitude and address.
     */
    public IMAttachment insert(long msgId, double latitude, double longitude, String address) {
        IMAttachment result;
        IMAttachment attachment = getAttachmentById(msgId);

        if (attachment != null) { // 修改旧数据
            attachment.setMsg_id(msgId);
            attachment.setLatitude(latitude);
            attachment.setLogintude(longitude);
            attachment.setLocation(address);
            attachment.update(attachment);
            dao.update(attachment);
            result = attachment;
        } else { // 插入新数据
            attachment = new IMAttachment(msgId, latitude, longitude, address);
            dao.insert(attachment);
            result = attachment;
        }
        return result;
    }

    public void update(IMAttachment attachment) {
        dao.update(attachment);
    }

    /**
     * Returns the first row with that hashcode, wrapped as an IMAttachment, or null when there is
     * none.
     */
    public IMAttachment getAttachByHashcode(String hashcode) {
        QueryBuilder<GenAttachment> qb = dao.queryBuilder();
        qb.where(GenAttachmentDao.Properties.Hashcode.eq(hashcode));
        qb.limit(1);
        List<GenAttachment> list = qb.list();
        return (list != null && list.size() > 0) ? new IMAttachment(list.get(0)) : null;
    }

    // 按hashcode更新msg_id
    public void updateMsgId(String hashcode, long msgId) {
        // Every row sharing the hashcode gets the new msg_id in one transaction. Nothing is
        // written when none match.
        QueryBuilder<GenAttachment> qb = dao.queryBuilder();
        qb.where(GenAttachmentDao.Properties.Hashcode.eq(hashcode));

        List<GenAttachment> list = qb.list();

        if (list != null && list.size() > 0) {
            for (GenAttachment attach : list) {
                attach.setMsg_id(msgId);
            }
            dao.updateInTx(list);
        }
    }

    // 保存UploadToken
    public void updateUploadToken(long msgId, long uploadToken) {
        // Sets the token on every attachment row of the message in one transaction. Nothing
        // happens when none exist.
        QueryBuilder<GenAttachment> qb = dao.queryBuilder();
        qb.where(GenAttachmentDao.Properties.Msg_id.eq(msgId));

        List<GenAttachment> list = qb.list();

        if (list != null && list.size() > 0) {
            for (GenAttachment attach : list) {
                attach.setUpload_token(uploadToken);
            }
            dao.updateInTx(list);
        }
    }

    /**
     * Despite the name, looks up by message id and returns only the first row, or null.
     */
    public IMAttachment getAttachmentById(long msgId) {
        QueryBuilder<GenAttachment> qb = dao.queryBuilder();
        qb.where(GenAttachmentDao.Properties.Msg_id.eq(msgId));
        qb.limit(1);
        List<GenAttachment> list = qb.list();
        return (list != null && list.size() > 0) ? new IMAttachment(list.get(0)) : null;
    }

    public void deleteAttachmentById(long msgId) {
        // Only the first attachment of the message is removed.
        IMAttachment att = getAttachmentById(msgId);
        if (att != null) {
            String localPath = att.getLocalFileName();
            if (!StringUtil.isNullOrEmpty(localPath)) {
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    // The result of delete is not checked, so the row is removed even if the file
                    // stays on disk.
                    localFile.delete();
                }
            }
            this.dao.delete(att);
        }
    }

    /**
     * Performs one lookup and one delete per message.
     */
    public void deleteAttachments(List<IMMessage> msgs) {
        for (IMMessage msg : msgs) {
            deleteAttachmentById(msg.getMsg_id());
        }
    }
}
