/*
 * Requests that the application supplies for downloads, uploads and link conversion. Each method
 * reports its outcome through the TaskCallback and returns nothing itself.
 */
package com.dratera.lib.load;

import android.content.Context;

import com.dratera.lib.async.Failure;
import com.dratera.lib.load.LinkToTemplateMgr.LinkConvertResult;
import com.dratera.lib.task.TaskCallback;

/**
 * 由应用提供的上传/下载请求(StaticWrapper.setLoadApi)
 */
public interface ZHLoadAPI {

    void downloadLargeFile(HttpDownloadInfo httpDownloadInfo, TaskCallback<DownloadFileRes, Failure, Object> callback);

    void download(HttpDownloadInfo httpDownloadInfo, TaskCallback<String, Failure, Object> callback);

    /**
     * UploadResolver calls this once per request. It advances curBlock on onSuccess and stops the
     * task on onFailure.
     */
    void uploadLargeFile(Context context, HttpUploadInfo httpUploadInfo, TaskCallback<UploadFileRes, Failure, Object> callback);

    void uploadFile(Context context, HttpNewUploadInfo httpUploadInfo, TaskCallback<UploadFileRes, Failure, Object> callback);

    void convertLink(Context context, String linkUrl, TaskCallback<LinkConvertResult, Failure, Object> callback);
}
