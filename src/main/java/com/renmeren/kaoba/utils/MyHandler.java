/*
 * A Handler that passes each message to a listener held only through a weak reference, so queued
 * messages do not keep the listener reachable. Once the listener has been collected, messages are
 * dropped, and the listener's boolean result is ignored.
 */
package com.renmeren.kaoba.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {

	WeakReference<HandlerListener> listenerRef;

	public MyHandler(HandlerListener listener) {
		super();
		listenerRef = new WeakReference<HandlerListener>(listener);
	}

	public MyHandler(Looper looper, HandlerListener listener) {
		super(looper);
		listenerRef = new WeakReference<HandlerListener>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		HandlerListener listener = listenerRef.get();
		if (listener != null) {
			listener.handleMessage(msg);
		}
	}


	public interface HandlerListener {
		boolean handleMessage(Message msg);
	}
}
