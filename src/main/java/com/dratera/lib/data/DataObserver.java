/*
 * Receives change notices carrying a Uri and data, and runs onChange either directly or on a
 * Handler after an optional delay. Each post uses the observer itself as its token, so recycle
 * drops exactly this observer's pending notices.
 */
package com.dratera.lib.data;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

/**
 * 数据观察者，通知在构造时给出的Handler所在线程上执行(没有Handler时在通知线程上执行)
 */
public abstract class DataObserver {

    private final Handler handler;
    private final long delayMillis;

    public DataObserver(Handler handler) {
        this(handler, 0);
    }

    /**
     * @param delayMillis 通知延迟执行的毫秒数，小于等于0时立即投递
     */
    public DataObserver(Handler handler, long delayMillis) {
        this.handler = handler;
        this.delayMillis = delayMillis;
    }

    /**
     * 数据改变
     *
     * @param uri  触发改变的uri
     * @param data 改变的数据
     */
    public abstract void onChange(Uri uri, Object data);

    /**
     * 由DataResolver调用，把改变投递到handler所在的线程
     */
    public void notifyChange(final Uri uri, final Object data) {
        if (handler == null) {
            // With no handler, onChange runs at once on the caller's thread and delayMillis is
            // ignored.
            onChange(uri, data);
            return;
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                onChange(uri, data);
            }
        }, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    /**
     * 丢弃还没有执行的通知
     */
    public void recycle() {
        if (handler != null)
            handler.removeCallbacksAndMessages(this);
    }
}
