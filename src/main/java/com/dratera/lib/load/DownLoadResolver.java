/*
 * Manages HTTP downloads as persisted load records that can be resumed. addTask stores a new
 * HttpDownloadInfo and starts it. start marks the record loading and either hands it to the API
 * from StaticWrapper or runs transfer on the thread pool under a per-token tag. transfer continues
 * from endIndex with a Range request and writes into the file at that offset, saving and notifying
 * progress at most every PROGRESS_INTERVAL ms. The status field is shared between callers and the
 * worker: pause changes it, and the copy loop stops as soon as it sees anything other than
 * loading.
 */
package com.dratera.lib.load;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.dratera.lib.StaticWrapper;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.MLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载管理: 任务在线程池中执行，暂停后从已下载的位置继续(Range)
 */
public class DownLoadResolver extends LoadResolver<HttpDownloadInfo> {

    private static final String TAG = "DownLoadResolver";
    /**
     * Milliseconds between saved progress updates, measured with uptimeMillis.
     */
    private static final long PROGRESS_INTERVAL = 300;

    public DownLoadResolver() {
        this("com.dratera.load.download");
    }

    protected DownLoadResolver(String authority) {
        super(authority, HttpDownloadInfo.class);
    }

    /**
     * 添加并开始一个下载
     *
     * @param totalSize 文件大小，未知时为-1
     * @return 任务的token
     */
    public long addTask(Context context, long totalSize, String url, String filePath, String title, long ownerId) {
        // The returned token is the new database row, and the task is already started by the time
        // this method returns.
        HttpDownloadInfo info = new HttpDownloadInfo();
        info.totalSize = totalSize;
        info.url = url;
        info.filePath = filePath;
        info.title = title;
        info.ownerId = ownerId;
        long token = add(info);
        start(info);
        return token;
    }

    public void resume(Context context, long token) {
        HttpDownloadInfo info = getLoadInfo(token);
        // Only a task that is neither loading nor finished restarts. Records left loading by an
        // earlier run come back from getLoadInfo as paused, so they qualify.
        if (info != null && info.status != Load.STATUS_LOADING && info.status != Load.STATUS_FINISHED)
            start(info);
    }

    public void pause(long token) {
        HttpDownloadInfo info = getLoadInfo(token);
        if (info != null && info.status == Load.STATUS_LOADING) {
            ThreadManager.getInstance().cancelTasks(tag(token), true);
            // the application's download task is tagged with its info
            ThreadManager.getInstance().cancelTasks(info, false);
            // The status is set after cancelling; since the copy loop checks it, a worker that is
            // still running stops at its next chunk.
            setStatus(info, Load.STATUS_PAUSED, EVENT_PAUSE);
        }
    }

    /**
     * @return 下载状态，没有这个任务时为-1
     */
    public int getDownloadStatus(long token) {
        HttpDownloadInfo info = getLoadInfo(token);
        return info == null ? -1 : info.status;
    }

    public boolean isDownloadUri(Uri uri) {
        // Any URI on this resolver's authority counts, whatever its path.
        return uri != null && authority.equals(uri.getAuthority());
    }

    private String tag(long token) {
        // Example: token 5 gives com.dratera.load.download/5. The same tag is used by execute and
        // by cancelTasks.
        return authority + "/" + token;
    }

    private void start(final HttpDownloadInfo info) {
        // The status is set and saved before any work starts, so a pause during the request
        // already stops the copy loop.
        setStatus(info, Load.STATUS_LOADING, EVENT_START);
        // 应用提供下载请求时由它下载(从endIndex继续)，结果在主线程
        ZHLoadAPI api = StaticWrapper.getLoadApi();
        if (api != null) {
            api.downloadLargeFile(info, new TaskCallback<DownloadFileRes, Failure, Object>() {
                @Override
                public void onSuccess(DownloadFileRes result) {
                    // Only a task still loading moves to finished, so a pause issued meanwhile is
                    // not overwritten.
                    if (info.status == Load.STATUS_LOADING)
                        setStatus(info, Load.STATUS_FINISHED, EVENT_FINISH);
                }

                @Override
                public void onFailure(Failure failure) {
                    // The same guard applies here: a paused task does not become failed.
                    if (info.status == Load.STATUS_LOADING)
                        setStatus(info, Load.STATUS_FAILED, EVENT_FAIL);
                }
            });
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false return means the status changed mid-copy, so nothing more is set
                    // here.
                    if (transfer(info))
                        setStatus(info, Load.STATUS_FINISHED, EVENT_FINISH);
                } catch (IOException e) {
                    MLog.e(TAG, "download " + info + " failed: " + e);
                    // This guard likewise keeps a pause issued before the error from being
                    // overwritten by failed.
                    if (info.status == Load.STATUS_LOADING)
                        setStatus(info, Load.STATUS_FAILED, EVENT_FAIL);
                }
            }
        }, ThreadManager.DEFAULT_PRIORITY, tag(info.token));
    }

    /**
     * @return 是否下载完成(暂停时返回false)
     */
    private boolean transfer(HttpDownloadInfo info) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        RandomAccessFile out = null;
        try {
            // Timeouts are 15 s to connect and 30 s between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Example: with 1000 bytes already on disk, the request sends Range: bytes=1000- to
            // ask for the rest.
            if (info.endIndex > 0)
                conn.setRequestProperty("Range", "bytes=" + info.endIndex + "-");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
                throw new IOException("http status " + code);
            // 服务器不支持Range时从头下载
            if (code == HttpURLConnection.HTTP_OK)
                info.endIndex = 0;
            // On a 206 reply the content length covers only the remainder. Example: 1000 bytes
            // held plus 4000 sent gives a totalSize of 5000. A length of -1 leaves totalSize as it
            // was.
            long length = conn.getContentLength();
            if (length >= 0)
                info.totalSize = info.endIndex + length;

            File file = new File(info.filePath);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            // Truncating to endIndex drops any bytes past the resume point, and after a 200 reply
            // it empties the file before writing starts there.
            out.setLength(info.endIndex);
            out.seek(info.endIndex);
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            long lastNotify = 0;
            int n;
            // The loop runs until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                // The status is checked before each write, so a pause stops the copy and leaves
                // the file and endIndex in step for a later resume.
                if (info.status != Load.STATUS_LOADING)
                    return false;
                out.write(buf, 0, n);
                info.endIndex += n;
                long now = SystemClock.uptimeMillis();
                // Because lastNotify starts at 0, the first chunk saves and notifies; later chunks
                // do so only once more than 300 ms have passed since the last update.
                if (now - lastNotify > PROGRESS_INTERVAL) {
                    lastNotify = now;
                    save(info);
                    notifyEvent(EVENT_PROGRESS, info);
                }
            }
            in.close();
            // With no known content length, the size becomes the number of bytes written once the
            // stream ends.
            if (info.totalSize < 0)
                info.totalSize = info.endIndex;
            // This final status check covers a pause that arrives after the last chunk.
            return info.status == Load.STATUS_LOADING;
        } finally {
            // The file and the connection are closed on every path, including the early return on
            // pause.
            if (out != null)
                out.close();
            conn.disconnect();
        }
    }
}
