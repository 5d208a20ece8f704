/*
 * Posts a byte body over HttpURLConnection on the ThreadManager pool and hands the reply to an
 * AsyncHttpResponseHandler. The handler's cancel flag is checked before sending, after a failure
 * and after a reply, so a handler cancelled in the meantime gets no callback. On success the bytes
 * are stored on the handler, and doInBackground runs on the pool thread.
 */
package com.dratera.lib.async.http;

import com.dratera.lib.async.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线程池中发送二进制请求体的HTTP客户端
 */
public class AsyncHttpClient {

    public static class Factory {
        public static AsyncHttpClient create() {
            return new AsyncHttpClient();
        }
    }

    /**
     * Used for both connect and read, in milliseconds.
     */
    private static final int timeout = 30000;

    /**
     * POST body到url，回复交给handler
     *
     * @param tag      取消任务用的标记(ThreadManager.cancelTasks)
     * @param priority 线程池中的优先级
     */
    public void post(Object tag, final String url, final byte[] body, int priority,
                     final AsyncHttpResponseHandler<?, ?, ?> handler) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the network call for a handler cancelled while its task waited in the
                // queue.
                if (handler.isCancelled())
                    return;
                byte[] reply;
                try {
                    reply = send(url, body);
                } catch (IOException e) {
                    if (!handler.isCancelled())
                        handler.onFailure(e);
                    return;
                }
                if (!handler.isCancelled()) {
                    handler.setResponseBytes(reply);
                    handler.doInBackground();
                }
            }
        }, priority, tag);
    }

    private byte[] send(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            if (body != null)
                out.write(body);
            out.close();
            int status = conn.getResponseCode();
            // Any status outside 2xx becomes an IOException that reaches onFailure; a 404, for
            // example, never reaches doInBackground.
            if (status < 200 || status >= 300)
                throw new IOException("http status " + status + " from " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                bos.write(buf, 0, n);
            in.close();
            return bos.toByteArray();
        } finally {
            // Runs on success and on every exception, releasing the connection.
            conn.disconnect();
        }
    }
}
