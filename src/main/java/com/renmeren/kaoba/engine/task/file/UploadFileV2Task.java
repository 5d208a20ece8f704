/*
 * Uploads one block of a local file to m_other/upload.json, described by an HttpNewUploadInfo.
 * startRequest sends the file's hash, type, extension, time and block numbers, then works out
 * which byte range of the file this block covers and attaches only that range. Calling it again
 * with a different curBlock sends the next part, and the server's reply is parsed as an
 * UploadFileRes.
 */
package com.renmeren.kaoba.engine.task.file;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.load.HttpNewUploadInfo;
import com.dratera.lib.load.UploadFileRes;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;
import com.dratera.lib.util.MLog;

import java.io.File;
import java.lang.reflect.Type;

public class UploadFileV2Task extends BaseTask<UploadFileRes, Failure, Object> {
    private static final String TAG = "uploadfile2";
    private final HttpNewUploadInfo uploadInfo;

    public UploadFileV2Task(HttpNewUploadInfo uploadInfo, Context context, TaskCallback<UploadFileRes, Failure,
            Object> callback) {
        super(context, callback);
        this.uploadInfo = uploadInfo;
    }

    @Override
    public void startRequest() {

        MLog.debug(TAG, uploadInfo.toString());
        RequestParams params = buildParams((RequestParams) null);

        params = addParam(params, "fhashcode", uploadInfo.hashcode);
        params = addParam(params, "type", uploadInfo.type);
        params = addParam(params, "ext", uploadInfo.ext);
        params = addParam(params, "time", uploadInfo.time);
        params = addParam(params, "cblock", uploadInfo.curBlock);
        params = addParam(params, "tblocks", uploadInfo.totalBlocks);
        params = addParam(params, "block_size", uploadInfo.blockSize);
        params = addParam(params, "time", uploadInfo.time);

        long startBytes = 0;
        int upSize = 0;
        // A file sent in one block goes whole from offset 0, with its size cast to int.
        if (uploadInfo.totalBlocks == 1) {
            startBytes = 0;
            upSize = (int) uploadInfo.size;
        } else {
            // Block n starts at n times blockSize and sends a full block, or only the remainder at
            // the end. For example, with size 250000, blockSize 100000 and curBlock 2, the start
            // is 200000 and 300000 is not below 250000, so 50000 bytes are sent. A negative
            // curBlock leaves the start and length at 0.
            if (uploadInfo.curBlock >= 0) {
                startBytes = uploadInfo.curBlock * uploadInfo.blockSize;
                if (uploadInfo.size > startBytes + uploadInfo.blockSize) {
                    upSize = uploadInfo.blockSize;
                } else {
                    upSize = (int) (uploadInfo.size - startBytes);
                }
            }
        }

        File file = new File(uploadInfo.filePath);
        // Attaches only the computed slice of the file, from startBytes for upSize bytes.
        execute(addFileParam(params, "file", file, startBytes, upSize), null);
    }

    @Override
    protected String getApiPath() {

        return "m_other/upload.json";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ZHResponse<UploadFileRes>>() {
        }.getType();
    }

}
