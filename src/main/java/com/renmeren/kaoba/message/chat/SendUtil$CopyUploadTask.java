/*
 * A Runnable that turns a message's attachment into a queued upload and reports failure through
 * SendUtil.showUploadError. The message's friend id must be non-null, because it is unboxed for
 * addUploadTask. On success the attachment's token and local name both change.
 */
package com.renmeren.kaoba.message.chat;

import android.content.Context;
import android.util.Base64;

import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.StringUtil;

import java.io.File;

/**
 * Copies the attachment into the upload directory, queues an upload task, and on success re-points
 * the attachment at the copy.
 */
final class SendUtil$CopyUploadTask implements Runnable {

    final IMMessage message;
    final Context   context;

    SendUtil$CopyUploadTask(IMMessage message, Context context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public void run() {
        // The attachment is read once and the same object is changed and then stored below.
        IMAttachment attachment = this.message.getAttachMent();
        // A null or empty local file name does nothing.
        if (attachment != null && attachment.getLocalFileName() != null &&
                attachment.getLocalFileName().length() > 0) {
            // copyToUploadDir receives the hash code along with the source name. The path it
            // returns becomes the task's file and, on success, the attachment's new local name.
            String localFilePath = SendUtil.copyToUploadDir(attachment.getLocalFileName(), attachment.getHashcode());
            // The encoded thumbnail travels with the upload task.
            String content = Base64.encodeToString(attachment.getThumbnail(), Base64.DEFAULT);

            // Nothing is queued when the thumbnail encodes to an empty string.
            if (!StringUtil.isNullOrEmpty(content)) {
                // A failed copy (null path) counts as a failed queueing.
                long token = localFilePath == null ? -1L : ZHLoadManager
                        .addUploadTask(this.context, new File(localFilePath).getName(), localFilePath, attachment.getHashcode(), 131073,
                                this.message.getFriend_id().longValue(), 0L, 0L, content, -1);
                // A negative token means queueing failed. The attachment is left unchanged and a
                // short toast is shown on the main thread, as this runs on a worker.
                if (token < 0L) {
                    SendUtil.showUploadError(context);
                } else {
                    // The token is set first so the update below writes the token and the path
                    // together.
                    attachment.setUpload_token(token);
                    // The local file name switches to the copy only after the task has been queued
                    // successfully.
                    attachment.setLocalFileName(localFilePath);
                    attachment.update(attachment);
                    // The DAO update stores the new token and the copied path, so later reads of
                    // this attachment see them.
                    DatabaseHelper.getHelper().getAttachmentDao().update(attachment);
                }
            }
        }
    }
}
