/*
 * Uploads a file in blocks, one request per block. addTask builds an HttpUploadInfo from the file
 * and its fields and registers it through add(). It then sends the first request through the
 * application's ZHLoadAPI. Each success advances curBlock, saves the info, sends a progress event
 * and sends the next request. The upload stops at the first failure. restartUpload resumes from
 * the curBlock that was last saved, because a failure never resets it.
 */
package com.dratera.lib.load;

import android.content.Context;

import com.dratera.lib.StaticWrapper;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.MLog;

import java.io.File;

/**
 * 分块上传管理: 每块由应用的ZHLoadAPI.uploadLargeFile发送，成功后发送下一块
 */
public class UploadResolver extends LoadResolver<HttpUploadInfo> {

    /**
     * Block size in bytes. The block count in addTask is derived from it.
     */
    public static final int BLOCK_SIZE = 40960;

    public UploadResolver() {
        super("com.dratera.load.upload", HttpUploadInfo.class);
    }

    /**
     * 添加并开始一个上传
     *
     * @return 任务的token，文件不存在时为-1
     */
    public long addTask(Context context, String fileName, String filePath, String hashCode, int type,
                        long receiveUid, long time, long dataTime, String thumb, int uploadType) {
        File file = new File(filePath);
        // isFile() is also false for a directory, so a directory path returns -1 as well.
        if (!file.isFile())
            return -1;
        HttpUploadInfo info = new HttpUploadInfo();
        info.fileName = fileName;
        info.filePath = filePath;
        // The extension is whatever follows the last dot. "a.tar.gz" gives "gz", and a name with
        // no dot gives "".
        int dot = fileName.lastIndexOf('.');
        info.fileExt = dot >= 0 ? fileName.substring(dot + 1) : "";
        info.hashCode = hashCode;
        info.type = type;
        info.receiveUid = receiveUid;
        info.time = time;
        info.dataTime = dataTime;
        info.thumb = thumb;
        info.uploadType = uploadType;
        info.totalSize = file.length();
        // Ceiling division with a floor of 1. A 100000-byte file gives (100000 + 40959) / 40960 =
        // 3 blocks. An empty file gives 0 and is raised to 1.
        info.totalBlock = (int) Math.max(1, (info.totalSize + BLOCK_SIZE - 1) / BLOCK_SIZE);
        // 多块时先发送只带缩略图的请求
        info.curBlock = info.totalBlock > 1 ? -1 : 0;
        // The info must be registered before the status change and the first send, so that the
        // events refer to a known token.
        long token = add(info);
        setStatus(info, Load.STATUS_LOADING, EVENT_START);
        sendBlock(context, info);
        return token;
    }

    /**
     * 从失败或暂停的块继续上传
     */
    public void restartUpload(Context context, long token) {
        HttpUploadInfo info = getLoadInfo(token);
        // Skips tasks that are already running or finished, so two request chains never run on one
        // info.
        if (info != null && info.status != Load.STATUS_LOADING && info.status != Load.STATUS_FINISHED) {
            setStatus(info, Load.STATUS_LOADING, EVENT_START);
            sendBlock(context, info);
        }
    }

    private void sendBlock(final Context context, final HttpUploadInfo info) {
        ZHLoadAPI api = StaticWrapper.getLoadApi();
        // With no API set through StaticWrapper, the task fails at once and sends nothing.
        if (api == null) {
            setStatus(info, Load.STATUS_FAILED, EVENT_FAIL);
            return;
        }
        api.uploadLargeFile(context, info, new TaskCallback<UploadFileRes, Failure, Object>() {
            @Override
            public void onSuccess(UploadFileRes result) {
                // With 3 blocks curBlock runs -1, 0, 1, 2, 3, which is four requests. A
                // single-block file goes from 0 to 1 and finishes after one request.
                info.curBlock++;
                if (info.curBlock >= info.totalBlock) {
                    setStatus(info, Load.STATUS_FINISHED, EVENT_FINISH);
                } else {
                    // Saving before the next send lets restartUpload continue from this block
                    // after a failure.
                    save(info);
                    notifyEvent(EVENT_PROGRESS, info);
                    sendBlock(context, info);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                MLog.e("UploadResolver", "upload " + info + " failed: " + failure);
                setStatus(info, Load.STATUS_FAILED, EVENT_FAIL);
            }
        });
    }
}
