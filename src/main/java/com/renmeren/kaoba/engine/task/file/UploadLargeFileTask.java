/*
 * Sends a file, or one block of it, as a message to m_mms/send.json. The request carries the
 * sender's app token and user id, the receiver id, and the file's hash, type, extension, name and
 * block numbers. Upload types 1 and 2 also carry content, a title and a data time. The thumbnail
 * is sent only when the file fits in one block or when curBlock is negative. Each block covers a
 * fixed 40960 bytes, and the byte range is worked out from curBlock before the file slice is
 * attached.
 */
package com.renmeren.kaoba.engine.task.file;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.load.HttpUploadInfo;
import com.dratera.lib.load.UploadFileRes;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;
import com.dratera.lib.util.MLog;

import java.io.File;
import java.lang.reflect.Type;

public class UploadLargeFileTask extends BaseTask<UploadFileRes, Failure, Object> {
    private static final String TAG = "uploadfile";
    private final HttpUploadInfo uploadInfo;

    public UploadLargeFileTask(HttpUploadInfo uploadInfo, Context context, TaskCallback<UploadFileRes, Failure, Object> callback) {
        super(context, callback);
        this.uploadInfo = uploadInfo;
    }

    @Override
    public void startRequest() {

        MLog.debug(TAG, uploadInfo.toString());

        RequestParams params = null;

        params = addParam(params, "fhashcode", uploadInfo.hashCode);
        params = addParam(params, "accesstoken", PreferenceUtil.getInstance().getAppToken());
        params = addParam(params, "suid", PreferenceUtil.getInstance().getUserId());
        // A receiver id of -1 is sent as the string "-1"; any other id is sent as its numeric
        // value.
        if (uploadInfo.receiveUid == -1) {
            params = addParam(params, "ruid", "-1");
        } else {
            params = addParam(params, "ruid", uploadInfo.receiveUid);
        }
        params = addParam(params, "type", uploadInfo.type);
        params = addParam(params, "ext", uploadInfo.fileExt);
        params = addParam(params, "time", uploadInfo.time);
        params = addParam(params, "cblock", uploadInfo.curBlock);
        params = addParam(params, "tblocks", uploadInfo.totalBlock);
        params = addParam(params, "name", uploadInfo.fileName);

        if (uploadInfo.uploadType == 1 || uploadInfo.uploadType == 2) {
            params = addParam(params, "content", uploadInfo.content);
            params = addParam(params, "title", uploadInfo.title);
            params = addParam(params, "data_time", uploadInfo.dataTime);
        }

        // The block size is fixed here rather than taken from uploadInfo.
        int sendSpace = 40960;
        long startBytes = 0;
        int upSize = 0;
        // A single-block upload sends the thumbnail along with the whole file, starting at offset
        // 0.
        if (uploadInfo.totalBlock == 1) {
            params = addParam(params, "thumb", uploadInfo.thumb);
            startBytes = 0;
            upSize = (int) uploadInfo.totalSize;
        } else {
            if (uploadInfo.curBlock >= 0) {
                // For example, with totalSize 100000 and curBlock 2, the start is 81920. Since
                // 81920 + 40960 = 122880 is not below 100000, only 18080 bytes are sent.
                startBytes = uploadInfo.curBlock * sendSpace;
                if (uploadInfo.totalSize > startBytes + sendSpace) {
                    upSize = sendSpace;
                } else {
                    upSize = (int) (uploadInfo.totalSize - startBytes);
                }
            } else {
                // A negative curBlock sends the thumbnail with a zero-length file part.
                params = addParam(params, "thumb", uploadInfo.thumb);
            }

        }

        File file = new File(uploadInfo.filePath);
        execute(addFileParam(params, "file", file, startBytes, upSize), null);
    }

    @Override
    protected String getApiPath() {
        return "m_mms/send.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<UploadFileRes>>() {
        }.getType();
    }
}
