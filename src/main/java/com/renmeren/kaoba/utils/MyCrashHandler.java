/*
 * Installs itself as the process-wide default handler, chaining to the one it replaced.
 */
package com.renmeren.kaoba.utils;

import android.content.Context;

import com.renmeren.kaoba.datacache.KVCacheUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the stack trace of an uncaught exception in KVCacheUtil, for UploadCrashTask to send at the
 * next start, then hands it to the handler that was there before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	private MyCrashHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	public static void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Checking the current handler keeps repeated init calls from wrapping this class around
		// itself.
		if (!(current instanceof MyCrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler(current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving is swallowed so the previous handler still gets the exception.
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			KVCacheUtil.saveCrashInfo(System.currentTimeMillis(), sw.toString());
		} catch (Throwable ignored) {
		}
		// With no earlier handler the thread simply ends after the trace is saved.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
