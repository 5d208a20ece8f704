package com.renmeren.kaoba.engine.task.exam;

import android.content.Context;

import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.load.DownloadFileRes;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.task.TaskCallback;

import java.io.File;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Downloads the rest of a file, from the bytes already there (endIndex), asking the server for that
 * part with "start"; the bytes are written at that place.
 */
public class DownloadLargeFileTask extends BaseTask<DownloadFileRes, Failure, Object> {
    private final HttpDownloadInfo info;

    public DownloadLargeFileTask(HttpDownloadInfo info, Context context,
                                 TaskCallback<DownloadFileRes, Failure, Object> callback) {
        super(context, callback);
        this.info = info;
    }

    @Override
    public void startRequest() {
        RequestParams params = addParam(null, "start", info.endIndex);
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
        File file = new File(info.filePath);
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(info.endIndex);
            out.seek(info.endIndex);
            out.write(data);
        } finally {
            out.close();
        }
        info.endIndex += data.length;
        info.totalSize = info.endIndex;
        DownloadFileRes res = new DownloadFileRes();
        res.filePath = info.filePath;
        return res;
    }
}
