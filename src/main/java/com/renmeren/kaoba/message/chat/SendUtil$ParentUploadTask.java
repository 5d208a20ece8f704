/*
 * Queues an upload for a message's attachment that is tied to another message through parentMsgId,
 * passed to addUploadTask after the friend id. It keeps the same guards as the copy variant:
 * nothing happens for a missing attachment, an empty local name or an empty encoded thumbnail.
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
 * Like the copying variant, but uploads from the file's current path and passes parentMsgId to the
 * task.
 */
final class SendUtil$ParentUploadTask implements Runnable {

    final IMMessage message;
    final Context   context;
    /**
     * Passed through as is, with no check on its value.
     */
    final long      parentMsgId;


    SendUtil$ParentUploadTask(IMMessage message, Context context, long parentMsgId) {
        this.message = message;
        this.context = context;
        this.parentMsgId = parentMsgId;
    }

    @Override
    public void run() {
        IMAttachment attachment = this.message.getAttachMent();
        if (attachment != null && attachment.getLocalFileName() != null &&
                attachment.getLocalFileName().length() > 0) {
            // No copy is made, so the upload reads the file where it already is.
            String localFilePath = attachment.getLocalFileName();
            String content = Base64.encodeToString(attachment.getThumbnail(), Base64.DEFAULT);

            if (!StringUtil.isNullOrEmpty(content)) {
                // There is no copy step that can fail, so the token comes only from addUploadTask.
                File f = new File(localFilePath);
                long token = ZHLoadManager
                        .addUploadTask(this.context, f.getName(), localFilePath, attachment.getHashcode(), 131075,
                                this.message.getFriend_id().longValue(), this.parentMsgId, 0L, content, -1);
                // A negative token means queueing failed. The attachment stays unchanged and a
                // short toast is shown on the main thread, as this runs on a worker.
                if (token < 0L) {
                    SendUtil.showUploadError(context);
                } else {
                    // Only the token changes here. The local file name keeps its original path.
                    attachment.setUpload_token(token);
                    attachment.update(attachment);
                    // The DAO update stores the new token for later reads.
                    DatabaseHelper.getHelper().getAttachmentDao().update(attachment);
                }
            }
        }
    }
}
