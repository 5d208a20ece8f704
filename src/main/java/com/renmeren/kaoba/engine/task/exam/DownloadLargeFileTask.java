/*
 * startRequest fixes the offset from info.endIndex and addresses the server by info.url itself.
 * handleResponse buffers the whole body, then, holding the shared info as a lock, writes it at
 * that offset and advances info.
 */
package com.renmeren.kaoba.engine.task.exam;

import android.content.Context;

import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.load.DownloadFileRes;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.task.TaskCallback;

import java.io.File;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Downloads the rest of a file, from the bytes already there (endIndex), asking the server for that
 * part with "start"; the bytes are written at that place. The task is tagged with its info, so a
 * pause cancels it: a cancelled task writes and delivers nothing.
 */
public class DownloadLargeFileTask extends BaseTask<DownloadFileRes, Failure, Object> {
    private final HttpDownloadInfo info;
    /**
     * Captured once in startRequest, so the write uses the offset that was requested even if
     * info.endIndex changes while the body downloads.
     */
    private long start;

    public DownloadLargeFileTask(HttpDownloadInfo info, Context context,
                                 TaskCallback<DownloadFileRes, Failure, Object> callback) {
        super(info, callback);
        this.info = info;
    }

    @Override
    public void startRequest() {
        start = info.endIndex;
        RequestParams params = addParam(null, "start", start);
        execute(params, null);
    }

    @Override
    public String getFullUrl() {
        return info.url;
    }

    @Override
    protected String getApiPath() {
        return info.url;
    }

    @Override
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
        synchronized (info) {
            // Checked after the body is read and inside the lock, so a cancel that arrives during
            // the download still prevents the write; the InterruptedIOException ends the task
            // without a result.
            if (isCancelled()) {
                cancel();
                throw new InterruptedIOException("paused");
            }
            RandomAccessFile out = new RandomAccessFile(new File(info.filePath), "rw");
            try {
                out.seek(start);
                out.write(data);
                // setLength cuts off any bytes past the new data: a start of 4096 with 1000 bytes
                // leaves the file exactly 5096 bytes long and sets endIndex and totalSize to 5096.
                out.setLength(start + data.length);
            } finally {
                out.close();
            }
            info.endIndex = start + data.length;
            info.totalSize = info.endIndex;
        }
        DownloadFileRes res = new DownloadFileRes();
        res.filePath = info.filePath;
        return res;
    }
}
