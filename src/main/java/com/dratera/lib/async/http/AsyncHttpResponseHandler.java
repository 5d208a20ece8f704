/*
 * Holds the reply bytes and a cancel flag for one request. AsyncHttpClient fills the bytes, then
 * calls doInBackground or onFailure on a pool thread.
 */
package com.dratera.lib.async.http;

/**
 * AsyncHttpClient请求的回调: 收到回复后在工作线程上执行doInBackground，出错时执行onFailure
 */
public abstract class AsyncHttpResponseHandler<S, F, P> {

    /**
     * volatile because cancel is called on a different thread from the pool thread that reads it.
     */
    private volatile boolean cancelled;
    private byte[] responseBytes;

    public abstract S doInBackground();

    public abstract void onFailure(Throwable error);

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    void setResponseBytes(byte[] bytes) {
        responseBytes = bytes;
    }

    /**
     * 取消后不再回调
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
