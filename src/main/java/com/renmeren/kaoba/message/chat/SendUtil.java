/*
 * Static helpers that send chat messages and manage attachment uploads. The send, emotion, resend
 * and vcard paths pick the group module or the one-to-one message module by the message's group
 * flag. Upload helpers start the upload service, or hand the work to ThreadManager tasks, or
 * restart an upload by its token. File copying into the upload directory, JPEG-to-Base64 encoding
 * and local id generation support those paths. The error toast is posted to the main thread for
 * tasks that run on workers.
 */
package com.renmeren.kaoba.message.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.renmeren.kaoba.im.IMClient;
import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMessage;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.load.LoadManager;
import com.dratera.improtocol.load.UploadService;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.bitmap.FileManager;
import com.dratera.lib.load.ZHLoadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class SendUtil {

    /**
     * 开始上传附件
     */
    public static void startUploadTask(Context context, final IMMessage msg) {
        // 先开启上传服务
        Intent intent = new Intent(context, UploadService.class);
        // The service is started on every call, even when nothing is queued afterwards.
        context.startService(intent);

        // 将发送的文件入库
        final IMAttachment attachment = msg.getAttachMent();
        // A record task is queued only when the attachment's local file exists. Otherwise the call
        // returns quietly with no error toast.
        if (msg != null && msg.getAttachMent() != null) {
            final File f = new File(attachment.getLocalFileName());
            if (f.exists()) {
                // 开启线程写入load数据库
                ThreadManager.getInstance().execute(new SendUtil$RecordUploadTask(attachment, msg, f));
            }
        }
    }

    /**
     * 发送时保存附件的异步版本
     */
    public static void uploadAttachmentAsync(Context context, IMMessage message) {

        // Returns at once; the copy and upload work runs on the ThreadManager pool.
        ThreadManager.getInstance().execute(new SendUtil$CopyUploadTask(message, context));
    }

    /**
     * 发送时保存附件的异步版本,带回一个服务器端的msg id
     */
    public static void uploadAttachmentWithParent(Context context, IMMessage message, long serverMsgId) {
        // Same as uploadAttachmentAsync, but the task also carries the server-side message id.
        ThreadManager.getInstance().execute(new SendUtil$ParentUploadTask(message, context, serverMsgId));
    }

    public static void sendMessage(Context activity, IMMessage msg) {
        // The group flag alone picks the group module or the one-to-one message module. The other
        // send helpers below make the same choice.
        if (msg.getGroup_msg()) {
            // 群组消息.
            IMClient.getInstance().getGroupModule().sendMessage(msg, activity, null);
        } else {
            IMClient.getInstance().getMessageModule().sendMessage(msg, activity, null);
        }
    }

    /**
     * 发送emotion 消息
     */
    public static void sendEmotionMessage(Context activity, IMMessage msg) {
        if (msg.getGroup_msg()) {
            IMClient.getInstance().getGroupModule().sendEmotionMessage(msg, msg.getEmotion(), activity, null);
        } else {
            IMClient.getInstance().getMessageModule()
                    .sendEmotionMessage(msg, msg.getEmotion(), activity, null);
        }
    }

    /**
     * 用附件的上传token续传
     */
    public static void retryUpload(Context activity, IMMessage msg) {
        // 续传
        LoadManager.restartUpload(activity, msg.getAttachMent().getUpload_token());
    }

    /**
     * Restarts through ZHLoadManager's upload manager with the latest attachment's token, whereas
     * retryUpload uses the static LoadManager with the first attachment's token.
     */
    public static void retryLatestUpload(Context activity, IMMessage msg) {
        // 续传
        ZHLoadManager.getInstance().getUploadManager()
                .restartUpload(activity, msg.getLatestAttachMent().getUpload_token());
    }

    public static void resendMessage(Context activity, IMMessage msg) {
        if (msg.getGroup_msg()) {
            IMClient.getInstance().getGroupModule().resendMessage(msg, activity, null);
        } else {
            IMClient.getInstance().getMessageModule().resendMessage(msg, activity, null);
        }
    }

    public static void sendVcardMessage(Context activity, IMMessage msg) {

        // 用户名片
        // 先从数据库中，用户id查询用户
        IMUser vcard_user = DatabaseHelper.getHelper().getUserDao().getUserById(msg.getVcard_id());

        if (msg.getGroup_msg()) {
            IMClient.getInstance().getGroupModule().sendVcardMessage(msg, activity, vcard_user, null);
        } else {
            IMClient.getInstance().getMessageModule().sendVcardMessage(msg, activity, vcard_user, null);
        }
    }

    public static void retryAttachmentUpload(Context activity, IMMessage msg) {
        if (msg.getAttachMent() != null) {
            ZHLoadManager.getInstance().getUploadManager()
                    .restartUpload(activity, msg.getLatestAttachMent().getUpload_token());
        }
    }

    /**
     * 将文件拷贝到上传目录下，失败时返回null
     */
    public static String copyToUploadDir(String filePath, String hashCode) {
        // Files go to the upload folder under FileManager's root and are named by hashCode. With
        // root "/r" and hash "ab12" the target is "/r/upload/ab12", so equal hashes share one
        // path.
        String uploadDirPath = FileManager.getRootPath() + File.separator + "upload";
        File uploadDir = new File(uploadDirPath);
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        String targetPath = uploadDir.getAbsolutePath() + File.separator + hashCode;
        File targetFile = new File(targetPath);

        // A failed copy turns the return value into null, and callers must check for it.
        boolean result = FileManager.copyFile(new File(filePath), targetFile);

        if (!result) {
            targetPath = null;
        }

        return targetPath;
    }

    /**
     * bitmap图片转base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at full quality. Base64.DEFAULT inserts line breaks into long
        // output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static String generateLocalId(long toId, long msgID) {
        // The result is the target id, a hyphen and a random UUID. For toId 42 it reads "42-"
        // followed by the 36-character UUID.
        return String.format(Locale.getDefault(), "%d-%s", toId, UUID.randomUUID().toString());
    }

    /** Upload tasks run on a worker: their error toast is posted to the main thread. */
    static void showUploadError(final Context context) {
        // Each call posts its own toast through a handler on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "您发送的文件发生错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
