/*
 * Answers whether a resolver or a status means download, cache, failure or success, and acts on
 * the loads of a chat. Voice uploads move between three status values in the LoadDbHelper table.
 * cancelUploads moves waiting rows to failed, and restartUpload moves a failed row back to waiting
 * and starts UploadService. Downloads are not kept there; cancelDownloads finds them through the
 * attachments of the chat's stored messages.
 */
package com.dratera.improtocol.load;

import android.content.Context;
import android.content.Intent;

import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.MessageDao;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.CacheLoadResolver;
import com.dratera.lib.load.DownLoadResolver;
import com.dratera.lib.load.ZHLoadManager;

import java.util.List;

/**
 * The states of loads and the voice notes waiting to be sent (status 10 waiting, 20 failed,
 * 30 done).
 */
public class LoadManager {
    public static final int STATUS_WAITING = 10;
    public static final int STATUS_FAILED = 20;
    public static final int STATUS_DONE = 30;

    public static boolean isDownloadLoads(DataResolver where) {
        return where instanceof DownLoadResolver;
    }

    public static boolean isCacheLoads(DataResolver where) {
        return where instanceof CacheLoadResolver;
    }

    public static boolean isFailure(int status) {
        return status == STATUS_FAILED;
    }

    public static boolean isSucess(int status) {
        return status == STATUS_DONE;
    }

    /**
     * Stops the voice notes waiting to be sent to this user or group (all of them for -1): they
     * are marked failed.
     */
    public static void cancelUploads(long ownerId) {
        LoadDbHelper.TcpUploadDao dao = LoadDbHelper.getInstance().getTcpUploadDao();
        // Only waiting rows change; failed and finished ones keep their status.
        List<TcpUploadInfo> waiting = dao.getUploads(STATUS_WAITING, ownerId);
        for (TcpUploadInfo info : waiting) {
            info.status = STATUS_FAILED;
            dao.update(info);
        }
    }

    /**
     * Pauses the downloads of the attachments in the chat with this user or group.
     */
    public static void cancelDownloads(long ownerId) {
        MessageDao dao = DatabaseHelper.getHelper().getMsgDao();
        // An id may name a user or a group, so both kinds of history are scanned.
        for (boolean group : new boolean[]{false, true}) {
            // Integer.MAX_VALUE as the limit takes the whole history, not a recent page.
            for (IMMessage message : dao.getHistoryMessages(ownerId, group, Integer.MAX_VALUE)) {
                IMAttachment attachment = message.getAttachMent();
                // A download token above zero marks an attachment that has a download to pause;
                // the others are skipped.
                if (attachment != null && attachment.getDownload_token() > 0) {
                    ZHLoadManager.getInstance().getDownloadManager().pause(attachment.getDownload_token());
                }
            }
        }
    }

    /** Sends a failed voice note again from its start. */
    public static void restartUpload(Context context, long token) {
        LoadDbHelper.TcpUploadDao dao = LoadDbHelper.getInstance().getTcpUploadDao();
        TcpUploadInfo info = dao.getUploadInfo(token);
        // Unknown tokens and rows not in the failed state are ignored, so a waiting or finished
        // upload is never reset.
        if (info != null && info.status == STATUS_FAILED) {
            info.status = STATUS_WAITING;
            // sentSize goes back to 0, so the upload starts over instead of resuming.
            info.sentSize = 0;
            dao.update(info);
            context.startService(new Intent(context, UploadService.class));
        }
    }
}
