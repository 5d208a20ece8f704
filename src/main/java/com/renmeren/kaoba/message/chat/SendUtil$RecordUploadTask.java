/*
 * Registers an upload in the TcpUpload table of LoadDbHelper with status STATUS_WAITING and links
 * it back to the message's attachment. Nothing in this class sends any data.
 */
package com.renmeren.kaoba.message.chat;

import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.load.LoadDbHelper;
import com.dratera.improtocol.load.LoadManager;
import com.dratera.improtocol.load.TcpUploadInfo;

import java.io.File;

/**
 * Records an upload row in the load database, then writes the returned token back to the
 * attachment.
 */
final class SendUtil$RecordUploadTask implements Runnable {

    final IMAttachment attachment;
    final IMMessage message;
    final File        file;

    SendUtil$RecordUploadTask(IMAttachment attachment, IMMessage message, File file) {
        this.attachment = attachment;
        this.message = message;
        this.file = file;
    }

    @Override
    public void run() {
        TcpUploadInfo upload = new TcpUploadInfo();
        upload.hashCode = this.attachment.getHashcode();
        // fileName comes from the attachment, while totalSize below comes from the file passed in,
        // so both must refer to the same data.
        upload.fileName = this.attachment.getLocalFileName();
        // Always recorded as non-group, with the friend id as both receiver and owner.
        upload.fromGroup = false;
        upload.receiverId = message.getFriend_id();
        upload.ownerId = message.getFriend_id();
        // File.length returns 0 for a missing file, so the row is still written with size 0.
        upload.totalSize = file.length();
        // Unboxing the time throws on null before anything is inserted.
        upload.time = this.attachment.getTime().intValue();
        upload.localMsgId = message.getMsg_id();
        upload.status = LoadManager.STATUS_WAITING;
        // The insert yields the token. It must complete before the attachment update below, which
        // stores that token.
        upload.token = LoadDbHelper.getInstance().getTcpUploadDao().insert(upload);

        // 关联msg
        this.attachment.setUpload_token(upload.token);
        // Both the in-memory attachment and its database row, keyed by msg id, get the token.
        DatabaseHelper.getHelper().getAttachmentDao()
                .updateUploadToken(this.message.getMsg_id(),
                        this.attachment.getUpload_token());
    }
}
