/*
 * Handler that passes messages to a listener it holds only weakly, so pending messages do not keep
 * the listener alive. Messages are dropped once the listener is collected.
 */
package com.dratera.lib.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用监听者的Handler，监听者回收后消息被丢弃
 */
public class MyHandler extends Handler {

    public interface HandlerListener {
        boolean handleMessage(Message msg);
    }

    private final WeakReference<HandlerListener> listenerRef;

    public MyHandler(HandlerListener listener) {
        // Without a Looper, messages are handled on the main thread.
        this(Looper.getMainLooper(), listener);
    }

    public MyHandler(Looper looper, HandlerListener listener) {
        super(looper);
        listenerRef = new WeakReference<HandlerListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerListener listener = listenerRef.get();
        if (listener != null)
            listener.handleMessage(msg);
    }
}
