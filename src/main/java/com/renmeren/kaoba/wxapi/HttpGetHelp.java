/*
 * A Runnable that reads the whole body of a GET on whichever thread runs it and posts the body to
 * the handler as the message's obj, under the what code given at construction. Any exception
 * yields null instead of a body.
 */
package com.renmeren.kaoba.wxapi;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url on the thread that runs it and sends the body (null on failure) to the handler as
 * message what.
 */
public class HttpGetHelp implements Runnable {

	private final String url;
	private final Handler handler;
	private final int what;

	public HttpGetHelp(String url, Handler handler, int what) {
		this.url = url;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		String body = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 15 seconds, so a stalled server ends in a null result rather than a
			// thread blocked without limit.
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The bytes are decoded as UTF-8 whatever the response declares.
			body = out.toString("UTF-8");
		} catch (Exception e) {
			body = null;
		}
		Message msg = handler.obtainMessage(what, body);
		handler.sendMessage(msg);
	}
}
