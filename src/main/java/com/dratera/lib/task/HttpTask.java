/*
 * Runs one form POST on a ThreadManager worker and turns the reply into a success or failure
 * callback. execute() calls startRequest; a subclass version of it assembles RequestParams and
 * headers, then calls execute(params, headers). That method stores them and queues this Runnable
 * under groupTag. On the worker, run sends the request, handleResponse parses the JSON envelope
 * with GsonHelper and checks its error codes, and deliver hands either the data or toFailure's
 * result to the callback. The volatile cancelled flag is checked before sending and again before
 * and during delivery, so cancel can stop a callback that has not run yet.
 */
package com.dratera.lib.task;

import android.os.Handler;
import android.os.Looper;

import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.util.MLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import com.google.gson.reflect.TypeToken;

/**
 * HTTP任务: startRequest准备参数后调用execute(params, headers)，请求在线程池中以groupTag为标记执行，
 * 返回的信封由handleResponse解析，结果或失败交给TaskCallback(postExecuted时在主线程)
 */
public abstract class HttpTask<S, F, P> implements Runnable {

    private static final String TAG = "HttpTask";
    /**
     * Static and bound to the main looper, so callbacks posted through it always run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Object groupTag;
    protected final TaskCallback<S, F, P> callback;
    private final boolean postExecuted;

    /**
     * Volatile because cancel can run on a different thread from run and deliver, which read it.
     */
    private volatile boolean cancelled;
    private RequestParams params;
    private Header[] headers;
    /**
     * Set when the task is queued; cancel and isCancelled read it, possibly from other threads.
     */
    private volatile Future<?> future;

    public HttpTask(Object groupTag, TaskCallback<S, F, P> callback, boolean postExecuted) {
        this.groupTag = groupTag;
        this.callback = callback;
        this.postExecuted = postExecuted;
    }

    /**
     * 开始任务
     */
    public void execute() {
        startRequest();
    }

    /**
     * 子类在此准备参数并调用execute(params, headers)
     */
    public void startRequest() {
        // The default sends no parameters and no headers; subclasses override this to supply them.
        execute(null, null);
    }

    /**
     * 在线程池中发送请求
     */
    protected void execute(RequestParams params, Header[] headers) {
        // Built here, before the worker runs, so a caller may still read params (e.g. to log them).
        this.params = buildParams(params);
        this.headers = headers;
        // Cleared here, so executing the task again undoes an earlier cancel.
        cancelled = false;
        // Queued at default priority and tagged with groupTag; the future is kept so cancel can
        // reach the queued work.
        future = ThreadManager.getInstance().execute(this, ThreadManager.DEFAULT_PRIORITY, groupTag);
    }

    public void cancel() {
        cancelled = true;
        // cancel(false) does not interrupt a request that is already running; the cancelled flag
        // stops its callback instead.
        if (future != null)
            future.cancel(false);
    }

    /**
     * Also true once the task was cancelled through its group tag (ThreadManager.cancelTasks).
     */
    public boolean isCancelled() {
        return cancelled || (future != null && future.isCancelled());
    }

    public String getFullUrl() {
        return getBaseUrl() + getApiPath();
    }

    protected abstract String getBaseUrl();

    protected abstract String getApiPath();

    /**
     * 发送前补充参数，子类可添加公共参数
     */
    public RequestParams buildParams(RequestParams params) {
        return params;
    }

    public abstract F toFailure(Throwable error, String tip);

    /**
     * 返回信封的类型，默认data不映射到具体类
     */
    protected Type getResponseType() {
        // An anonymous TypeToken subclass keeps the generic argument. Gson therefore builds a
        // ZHResponse whose data is plain parsed JSON, such as maps, lists, numbers and strings.
        return new TypeToken<ZHResponse<Object>>() {
        }.getType();
    }

    /**
     * 添加一个参数，value为null时不添加
     */
    protected RequestParams addParam(RequestParams params, String key, Object value) {
        if (params == null)
            params = new RequestParams();
        // A null value leaves params unchanged. Any other value is stored as its String.valueOf
        // text, so 5 becomes "5".
        if (value != null)
            params.put(key, String.valueOf(value));
        return params;
    }

    /**
     * 添加文件块参数: 文件中从offset开始的length个字节
     */
    protected RequestParams addFileParam(RequestParams params, String key, File file, long offset, int length) {
        if (params == null)
            params = new RequestParams();
        // Once any file block is added, request sends the whole body as multipart instead of
        // URL-encoded.
        params.put(key, file, offset, length);
        return params;
    }

    /**
     * 解析返回的信封，出错时抛出ZHException，否则返回data
     */
    protected Object handleResponse(HttpResponse httpResponse) throws Exception {
        String body = readBody(httpResponse);
        // Gson returns null for an empty body, and the next check turns that into an IOException.
        ZHResponse<?> rsp = GsonHelper.getGson().fromJson(body, getResponseType());
        if (rsp == null)
            throw new IOException("server response the request, but return nothing.");
        // Any positive code or subCode counts as a server error. The message is msg when code is
        // set, otherwise subMsg. For example, code 0 and subCode 3 give a ZHException with
        // status_code 3 and the subMsg text.
        if (rsp.code > 0 || rsp.subCode > 0)
            throw new ZHException(rsp.code, rsp.subCode, rsp.code > 0 ? rsp.msg : rsp.subMsg);
        return rsp.data;
    }

    protected String readBody(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // A task cancelled after queueing but before its worker starts sends nothing and delivers
        // nothing.
        if (cancelled)
            return;
        Object result;
        try {
            result = handleResponse(request(params));
        } catch (Throwable e) {
            MLog.e(TAG, getFullUrl() + " failed: " + e);
            final F failure = toFailure(e, e.getMessage());
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(failure);
                }
            });
            return;
        }
        // The cast is unchecked at run time, so getResponseType has to produce data of type S for
        // the callback to receive the right type.
        final S data = (S) result;
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private void deliver(final Runnable r) {
        // Nothing is delivered when there is no callback or the task is already cancelled.
        if (callback == null || cancelled)
            return;
        // When postExecuted is false, the callback runs directly on the worker thread.
        if (!postExecuted) {
            r.run();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancel may be called after the post but before the main
                // thread runs it.
                if (!cancelled)
                    r.run();
            }
        });
    }

    private HttpResponse request(RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getFullUrl()).openConnection();
        try {
            // 15-second connect and 30-second read timeouts. A timeout throws an IOException,
            // which ends in a failure callback.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (headers != null) {
                for (Header h : headers)
                    conn.setRequestProperty(h.getName(), h.getValue());
            }
            OutputStream out;
            // Multipart only when at least one file block was added; otherwise the fields are sent
            // URL-encoded.
            if (params != null && !params.getFileParams().isEmpty()) {
                // A random UUID makes it very unlikely that field or file content contains the
                // boundary.
                String boundary = "----" + UUID.randomUUID().toString();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                out = conn.getOutputStream();
                writeMultipart(out, params, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                out = conn.getOutputStream();
                // With no params, the POST body is empty.
                if (params != null)
                    out.write(params.encode().getBytes("UTF-8"));
            }
            // Closing the stream completes the body before getResponseCode waits for the reply.
            out.close();

            int status = conn.getResponseCode();
            // Any non-2xx status, such as 404 or 500, becomes an IOException and so a failure
            // callback.
            if (status < 200 || status >= 300)
                throw new IOException("http status " + status + " from " + getFullUrl());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The whole reply is buffered in memory, so the connection can be released before
            // parsing.
            while ((n = in.read(buf)) > 0)
                bos.write(buf, 0, n);
            in.close();
            // The buffered bytes are wrapped in an Apache HttpResponse, so handleResponse and
            // readBody work with that interface.
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    conn.getResponseMessage()));
            ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray());
            // Keeps the server's content type on the entity. EntityUtils.toString then uses any
            // charset it names instead of the UTF-8 default.
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            // Runs after success and after every exception, so the connection is always
            // disconnected.
            conn.disconnect();
        }
    }

    private static void writeMultipart(OutputStream out, RequestParams params, String boundary) throws IOException {
        // Plain fields are written first, each as its own part, followed by the file parts. Field
        // values are written as raw UTF-8 without escaping.
        for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, RequestParams.FileBlock> e : params.getFileParams().entrySet()) {
            RequestParams.FileBlock block = e.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + block.file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // A block of length 0 still gets a part header, with an empty body.
            if (block.length > 0) {
                RandomAccessFile raf = new RandomAccessFile(block.file, "r");
                try {
                    // The whole block is read into one array. readFully throws EOFException if the
                    // file ends before offset plus length bytes.
                    byte[] data = new byte[block.length];
                    raf.seek(block.offset);
                    raf.readFully(data);
                    out.write(data);
                } finally {
                    raf.close();
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary, ending in --, ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
